package com.pridevan.merchant.Activity.NavigationDrawer.Menu.PurchaseOrders.Modal

/**
 * Purchase order list filter. The *_date fields hold the text shown in the dialog and the
 * *_format fields the UTC "yyyy-MM-dd HH:mm:ss" value sent as from_date / to_date. supplier_id -1
 * means no vendor.
 */
class FilterModel {
    var start_date: String = ""
    var start_format: String = ""
    var end_date: String = ""
    var end_format: String = ""
    var vendor: String = ""
    var payment_status: String = ""
    var order_status: String = ""
    var supplier_id: Int = -1
}
