/*
 * Row callback for a click, with id and nullable name, or a delete, with id and position.
 */
package com.pridevan.merchant.Adapter.Interface

interface FragmentAdapterInterface
{
     fun clicked( id : Any,name: String?)
     fun delete( id : Any,position: Int)


}
