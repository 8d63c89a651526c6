/*
 * Declares an empty public class with no fields or methods.
 */
package com.motorola.motosync.adapter.storage;

public class EasStorage
{
}
