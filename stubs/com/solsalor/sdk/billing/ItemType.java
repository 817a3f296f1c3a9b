/*
 * Stand-in for Flexion's item types (the store is not rebuilt here).
 */
package com.solsalor.sdk.billing;

public enum ItemType {
    IN_APP
}
