${errors.name}
