/*
 * Captures ArrayList<String> as a runtime Gson type for generic parsing.
 */
package com.pridevan.merchant.Activity

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class VariationOnCreateOptionsMenuType : TypeToken<ArrayList<String>>()
