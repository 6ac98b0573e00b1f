/* Stand-in for the native library "keys" that AppController loads: the real one can't be had and
   no native method is declared in the app, so it is empty on purpose. */
