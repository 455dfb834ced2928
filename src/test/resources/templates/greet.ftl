Hi ${action.name}
