/*
 * Package-private open-mode flags, each a distinct bit so they can be ORed together.
 */
package com.motorola.motosync.engine.engineapi;

interface OPEN_MODE_T {
    static final int READ = 1 << 0;
    static final int WRITE = 1 << 1;
    static final int APPEND = 1 << 2;
    static final int CREATE = 1 << 3;
}
