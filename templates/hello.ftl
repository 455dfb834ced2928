<html><body><h1>Hello, ${action.name}!</h1></body></html>
