/*
 * Stand-in for the merchant server's variation and inventory paths: creating, reading, changing
 * and deleting variations and their per-location inventories, stock adjustments, and the batches of
 * an inventory with their item report. Works on the "variations" / "inventories" collections of
 * seed/items.json (same row shape as ItemRoutes.kt) and "batches" / "batch_items" of
 * seed/batches.json.
 */
package merchantstub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun MerchantServer.variationRoutes() {
    // Body: CreateVariation (name, item_id, sku, barcode, is_active).
    checkedRoute("POST", "/api/v1/variation") { req ->
        val body = req.json()
        val itemId = body.long("item_id") ?: 0
        if (req.store.byId("items", itemId)?.long("merchant_id") != req.merchantId) fieldErrors("item_id" to "The selected item id is invalid.")
        val variation = JsonObject().apply {
            addProperty("itemId", itemId)
            addProperty("type", "regular")
            addProperty("unitMeasureType", "unit")
            addProperty("createdAt", stamp())
        }
        synchronized(req.store) {
            req.fillVariation(variation, body)
            req.store.insert("variations", variation)
        }
        Resp.data(mapOf("variation" to variation))
    }

    checkedRoute("GET", "/api/v1/variation/{id}") { req ->
        Resp.data(mapOf("variation" to req.ownVariation(req.pathLong("id"))))
    }

    // Body: UpdateVariation (name, is_active, item_id, sku, barcode).
    checkedRoute("PATCH", "/api/v1/variation/{id}") { req ->
        val variation = req.ownVariation(req.pathLong("id"))
        synchronized(req.store) { req.fillVariation(variation, req.json()) }
        Resp.data(mapOf("variation" to variation))
    }

    // Removes the variation with its inventories.
    checkedRoute("DELETE", "/api/v1/variation/{id}") { req ->
        val variation = req.ownVariation(req.pathLong("id"))
        synchronized(req.store) {
            req.store.all("inventories").removeIf { it.long("variationId") == variation.long("id") }
            req.store.remove("variations", variation.long("id")!!)
        }
        Resp.data(mapOf("variation" to variation))
    }

    // Body: Inventory; one inventory per variation and location.
    checkedRoute("POST", "/api/v1/inventory") { req ->
        val body = req.json()
        val variation = req.ownVariation(body.long("item_variation_id") ?: 0)
        val locationId = body.long("location_id") ?: 0
        val inventory = JsonObject().apply {
            addProperty("variationId", variation.long("id"))
            addProperty("locationId", locationId)
        }
        synchronized(req.store) {
            if (req.store.all("inventories").any { it.long("variationId") == variation.long("id") && it.long("locationId") == locationId })
                fieldErrors("location_id" to "The variation is already stocked at this location.")
            req.fillInventory(inventory, body)
            req.store.insert("inventories", inventory)
        }
        Resp.data(mapOf("inventory" to req.inventoryView(inventory)))
    }

    checkedRoute("GET", "/api/v1/inventory/{id}") { req ->
        Resp.data(mapOf("inventory" to req.inventoryView(req.ownInventory(req.pathLong("id")))))
    }

    // Body: UpdateInventory (prices as text).
    checkedRoute("PATCH", "/api/v1/inventory/{id}") { req ->
        val inventory = req.ownInventory(req.pathLong("id"))
        val body = req.json()
        if (body.long("item_variation_id") != inventory.long("variationId")) fieldErrors("item_variation_id" to "The selected item variation id is invalid.")
        synchronized(req.store) { req.fillInventory(inventory, body) }
        Resp.data(mapOf("inventory" to req.inventoryView(inventory)))
    }

    // Body: Stock (inventory_id as text, quantity, stock_adjustment_type, item_variation_id). The
    // quantity is added to the stock as sent (negative lowers it) and the move is recorded.
    checkedRoute("POST", "/pos/api/v2/resource/item-inventory-stock") { req ->
        val body = req.json()
        val inventory = req.ownInventory(body.str("inventory_id")?.toLongOrNull() ?: 0)
        if (body.long("item_variation_id") != inventory.long("variationId")) fieldErrors("item_variation_id" to "The selected item variation id is invalid.")
        val type = body.str("stock_adjustment_type")
        if (type !in listOf("recount", "damage", "theft", "loss", "return")) fieldErrors("stock_adjustment_type" to "The selected stock adjustment type is invalid.")
        // A recount sends the signed change; damage, theft, loss and return send the units taken away.
        val quantity = (body.get("quantity")?.takeUnless { it.isJsonNull }?.asDouble ?: fieldErrors("quantity" to "The quantity field is required."))
            .let { if (type == "recount") it else -it }
        synchronized(req.store) {
            val before = inventory.get("quantityAvailable")?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
            inventory.addProperty("quantityAvailable", before + quantity)
            inventory.addProperty("updatedAt", stamp())
            req.store.insert("stock_adjustments", JsonObject().apply {
                addProperty("inventoryId", inventory.long("id"))
                addProperty("type", type)
                addProperty("quantity", quantity)
                addProperty("before", before)
                addProperty("after", before + quantity)
                addProperty("userId", req.user?.long("id"))
                addProperty("createdAt", stamp())
            })
        }
        Resp.data(mapOf("inventory" to req.inventoryView(inventory)))
    }

    // BatchModel: the inventory's batches with their item and sold counts, newest first.
    checkedRoute("GET", "/api/v1/items/batches") { req ->
        val inventory = req.ownInventory(req.query("inventory_id")?.toLongOrNull() ?: 0)
        val rows = req.store.all("batches").filter { it.long("inventoryId") == inventory.long("id") }
            .sortedByDescending { it.long("id") }
            .map { batch ->
                val items = req.store.all("batch_items").filter { it.long("batchId") == batch.long("id") }
                mapOf("batchId" to batch.long("id"), "qty" to items.size, "qtySold" to items.count { it.bool("isSold") }, "createdAt" to batch.str("createdAt"))
            }
        val page = req.page(rows)
        Resp.data(mapOf("itemBatch" to page.rows, "pagination" to page.pagination()))
    }

    // BatchReportModel: the batch's variation and each of its items' barcodes and sold state.
    checkedRoute("GET", "/api/v1/report/item-batch") { req ->
        val batch = req.store.byId("batches", req.query("batch_id")?.toLongOrNull() ?: 0) ?: fail(404, "Batch not found.")
        val inventory = req.ownInventory(batch.long("inventoryId") ?: 0)
        val variation = req.ownVariation(inventory.long("variationId") ?: 0)
        val items = req.store.all("batch_items").filter { it.long("batchId") == batch.long("id") }
        val item = mapOf(
            "item_id" to variation.long("itemId"),
            "qty" to items.size,
            "variation" to mapOf("name" to variation.str("name"), "id" to variation.long("id")),
            "inventoryId" to inventory.long("id"),
        )
        Resp.data(mapOf("item" to item, "itemBatch" to items.map { mapOf("barcode" to it.str("barcode"), "isSold" to it.bool("isSold")) }))
    }
}

/** A route whose field errors end the request as the app's 422. */
private fun MerchantServer.checkedRoute(method: String, pattern: String, handler: (Req) -> Resp) =
    route(method, pattern) { req ->
        try {
            handler(req)
        } catch (e: FieldErrors) {
            Resp.json(e.body, 422)
        }
    }

private fun stamp(): String = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')

/** A 422 with the field errors where the app reads them (data.errors.<field>, a text each). */
private fun fieldErrors(vararg errors: Pair<String, String>): Nothing =
    throw FieldErrors(mapOf("code" to 422, "status" to "error", "message" to errors.first().second, "data" to mapOf("errors" to errors.toMap())))

private class FieldErrors(val body: Map<String, Any>) : RuntimeException(body["message"].toString())

/** The merchant's variation (through its item), else 404. */
private fun Req.ownVariation(id: Long): JsonObject =
    store.byId("variations", id)?.takeIf { v -> store.byId("items", v.long("itemId") ?: 0)?.long("merchant_id") == merchantId }
        ?: fail(404, "Variation not found.")

/** The merchant's inventory (through its variation), else 404. */
private fun Req.ownInventory(id: Long): JsonObject =
    store.byId("inventories", id)?.also { ownVariation(it.long("variationId") ?: 0) } ?: fail(404, "Inventory not found.")

/** Name and SKU are required; SKU and a non-empty barcode are unique among the merchant's variations. */
private fun Req.fillVariation(variation: JsonObject, body: JsonObject) {
    val name = body.str("name")?.trim().orEmpty()
    val sku = body.str("sku")?.trim().orEmpty()
    val barcode = body.str("barcode")?.trim().orEmpty()
    if (name.isEmpty()) fieldErrors("name" to "The name field is required.")
    if (sku.isEmpty()) fieldErrors("sku" to "The sku field is required.")
    val itemIds = merchantRows("items").map { it.long("id") }.toSet()
    val others = store.all("variations").filter { it.long("itemId") in itemIds && it.long("id") != variation.long("id") }
    if (others.any { it.str("sku").equals(sku, ignoreCase = true) }) fieldErrors("sku" to "The sku has already been taken.")
    if (barcode.isNotEmpty() && others.any { it.str("barcode") == barcode }) fieldErrors("barcode" to "The barcode has already been taken.")
    variation.addProperty("name", name)
    variation.addProperty("sku", sku)
    variation.addProperty("barcode", barcode)
    variation.addProperty("isActive", !body.has("is_active") || body.bool("is_active"))
    variation.addProperty("updatedAt", stamp())
}

/** Price, buying price and stock are required numbers; the location and taxes must be the merchant's. */
private fun Req.fillInventory(inventory: JsonObject, body: JsonObject) {
    fun number(key: String): Double = body.get(key)?.takeUnless { it.isJsonNull }?.asString?.toDoubleOrNull()
        ?: fieldErrors(key to "The ${key.replace('_', ' ')} field is required.")
    val locationId = body.long("location_id") ?: 0
    if (store.byId("locations", locationId)?.long("merchant_id") != merchantId) fieldErrors("location_id" to "The selected location id is invalid.")
    if (locationId != inventory.long("locationId")) fieldErrors("location_id" to "The location of an inventory cannot change.")
    val pricingType = body.str("pricing_type")?.lowercase()
    if (pricingType != "fixed" && pricingType != "variable") fieldErrors("pricing_type" to "The selected pricing type is invalid.")
    val taxIds = body.arr("tax").map { it.asLong }
    val merchantTaxes = merchantRows("taxes").map { it.long("id") }
    if (taxIds.any { it !in merchantTaxes }) fieldErrors("tax" to "The selected tax is invalid.")
    inventory.addProperty("pricingType", pricingType)
    inventory.addProperty("price", number("price"))
    inventory.addProperty("buyingPrice", number("buying_price"))
    inventory.addProperty("trackInventory", body.bool("track_inventory"))
    inventory.addProperty("enableInventoryAlert", body.bool("enable_inventory_alert"))
    inventory.addProperty("inventoryAlertThreshold", body.long("inventory_alert_threshold") ?: 0)
    inventory.addProperty("quantityAvailable", number("quantity_available"))
    inventory.addProperty("isActive", body.bool("is_active"))
    inventory.add("taxIds", JsonArray().also { out -> taxIds.distinct().forEach { out.add(it) } })
    inventory.addProperty("updatedAt", stamp())
}

/** An inventory row as the app reads it, with its taxes in full. */
private fun Req.inventoryView(inventory: JsonObject): JsonObject = inventory.deepCopy().apply {
    val taxIds = inventory.arr("taxIds").map { it.asLong }
    add("tax", JsonArray().also { out -> store.all("taxes").filter { it.long("id") in taxIds }.forEach { out.add(it) } })
}
