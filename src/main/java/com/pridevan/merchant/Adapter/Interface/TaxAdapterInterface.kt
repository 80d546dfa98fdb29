/*
 * Row callback for clicking, deleting or enabling an entry, identified by a non-null id.
 */
package com.pridevan.merchant.Adapter.Interface

interface TaxAdapterInterface
{
     fun clicked( id : Any,name: String)
     fun delete( id : Any,position: Int)
     fun enable( id : Any,position: Int)
}
