/*
 * Stand-in for the merchant server's session paths: sign-in (users/authenticate) and the
 * merchant's locations, on the data of seed/session.json.
 */
package merchantstub

import com.google.gson.JsonObject

fun MerchantServer.sessionRoutes() {
    // Body: LoginDetails (username, password, ip, client). The session key goes back as the
    // Authorization header; LoginActivity reads merchant, profile and policy from the body.
    route("POST", "/pos/api/v2/users/authenticate", public = true) { req ->
        val body = req.json()
        val user = req.store.all("users").firstOrNull {
            it.str("email").equals(body.str("username")?.trim(), ignoreCase = true) && it.str("password") == body.str("password")
        } ?: fail(401, "These credentials do not match our records.")
        val merchant = req.store.byId("merchants", user.long("merchant_id")!!) ?: fail(401, "No merchant for this user.")
        user.addProperty("last_login_ip", body.str("ip"))
        val key = newSession(user.long("id")!!)
        val info = JsonObject().apply {
            addProperty("id", user.long("id"))
            addProperty("name", user.str("name"))
            addProperty("email", user.str("email"))
            add("merchant", merchant)
        }
        val data = mapOf("info" to info, "policy" to (user.obj("policy") ?: JsonObject()))
        Resp.json(mapOf("code" to 200, "status" to "success", "data" to data), headers = mapOf("Authorization" to key))
    }

    // The merchant's active locations, optionally filtered by name, paged.
    route("GET", "/api/v1/merchant/locations") { req ->
        val name = req.query("name")?.trim().orEmpty()
        val rows = req.merchantRows("locations").filter {
            it.bool("isActive") &&
                it.str("name").orEmpty().contains(name, ignoreCase = true)
        }
        val page = req.page(rows)
        Resp.data(mapOf("locations" to page.rows, "pagination" to page.pagination()))
    }
}
