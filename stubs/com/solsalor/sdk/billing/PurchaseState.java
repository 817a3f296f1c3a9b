/*
 * Stand-in for Flexion's purchase states (the store is not rebuilt here).
 */
package com.solsalor.sdk.billing;

public enum PurchaseState {
    PURCHASED, PENDING
}
