/*
 * Gson type token for reading a JSON array as ArrayList<String>.
 */
package com.pridevan.merchant.Activity

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class VariationLoadAdapterType : TypeToken<ArrayList<String>>()
