/*
 * Names eleven purchase-order actions as enum constants.
 */
package com.pridevan.merchant.Utilities

enum class PurchaseOrderACL {
    CREATE,
    READ,
    APPROVE,
    REJECT,
    RECEIVE,
    CLOSE,
    RETURN,
    PAY_DUE,
    REFUND,
    EXPORT,
    UPDATE_SELLING_PRICE
}
