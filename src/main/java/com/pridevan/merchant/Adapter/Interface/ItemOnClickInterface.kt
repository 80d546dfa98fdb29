/*
 * Item row actions; adjust's inventoryId defaults to null, and printBarcode has an empty default
 * body, so implementers may leave it out.
 */
package com.pridevan.merchant.Adapter.Interface

interface ItemOnClickInterface {
     fun clicked( id : Any?,inventoryId: Int?)
     fun delete( id : Int?,position: Int)
     fun adjust(id : Int?,inventoryId: Int? = null)
     fun add( id : Int)
     fun audit(inventoryId : Int?,variationName : String)
     fun printBarcode(barcode : String, varName : String, price :String = ""){}
}
