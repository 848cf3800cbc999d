/* Acme sensors (stand-in) */
