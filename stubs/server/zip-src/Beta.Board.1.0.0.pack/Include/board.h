/* Beta board (stand-in) */
