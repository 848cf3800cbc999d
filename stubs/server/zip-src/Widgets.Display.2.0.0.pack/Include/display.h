/* Widgets display (stand-in) */
