/*
 * Contract for types that expose a readable and settable integer code.
 */
package com.zc.szoomclass.Enum;

public interface IEnum {
    int getValue();

    void setValue(int value);
}
