/*
 * Groups username, password, ip and client strings for a login; the class is open.
 */
package com.pridevan.merchant.Endpoint.Model

open  class LoginDetails(
    var username: String,
    var password: String,
    var ip: String,
    var client: String
)
