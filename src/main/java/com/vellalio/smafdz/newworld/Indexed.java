/*
 * Minimal read-only list contract: element count plus lookup by position.
 */
package com.vellalio.smafdz.newworld;

public interface Indexed<T> {
    int size();
    T get(int index);
}
