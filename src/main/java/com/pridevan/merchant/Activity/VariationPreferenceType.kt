/*
 * Gson TypeToken that preserves the ArrayList<String> element type past erasure.
 */
package com.pridevan.merchant.Activity

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

class VariationPreferenceType : TypeToken<ArrayList<String>>()
