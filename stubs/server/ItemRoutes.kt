/*
 * Stand-in for the merchant server's catalogue paths: items, categories, taxes, the barcode/SKU
 * variation lookup, the purchase-order inventory list, the item-change notification and the item
 * image upload, on the collections of seed/items.json (categories, taxes, items, variations,
 * inventories; rows keep the app's field names, with merchant_id / categoryId / itemId /
 * variationId / locationId / taxIds as links).
 */
package merchantstub

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Registers the catalogue handlers on the server. Reads only use rows whose merchant_id matches
 * the signed-in user's merchant. Writes first check the body through fillItem, fillCategory or
 * fillTax, which end the request through fail with 422 or 400 before touching the row; the stored
 * JsonObject is then edited in place. Items, categories and inventory rows are answered as deep
 * copies that itemJson, inventoryJson or categoryJson fill out, so those added fields stay out of
 * the store. Deletes that touch several collections run while holding the store's lock. Image
 * upload takes two calls in order: the GET stores a random token with its folder/filename key, and
 * the PUT removes that token and keeps the body in files, so a second PUT to the same URL gets
 * 403.
 */
fun MerchantServer.itemRoutes() {
    // ItemsModel: items with their category and variations (inventories at location_id when given).
    route("GET", "/api/v1/merchant/items") { req ->
        val query = req.query("query")?.trim().orEmpty()
        val locationId = req.query("location_id")?.toLongOrNull()?.takeIf { it != 0L }
        val rows = req.merchantRows("items").filter { it.str("name").orEmpty().contains(query, ignoreCase = true) }
        val page = req.page(rows)
        Resp.data(mapOf("items" to page.rows.map { req.itemJson(it, locationId) }, "pagination" to page.pagination()))
    }

    // Body: AddItem (name, description, primary_image_url, category_id, is_active).
    route("POST", "/api/v1/item") { req ->
        val item = JsonObject().apply {
            addProperty("merchant_id", req.merchantId)
            addProperty("itemType", "regular")
            addProperty("createdAt", now())
        }
        req.fillItem(item, req.json())
        Resp.data(mapOf("item" to req.itemJson(req.store.insert("items", item), null)))
    }

    route("GET", "/api/v1/item/{id}") { req ->
        Resp.data(mapOf("item" to req.itemJson(req.ownItem(), null)))
    }

    route("PATCH", "/api/v1/item/{id}") { req ->
        val item = req.ownItem()
        req.fillItem(item, req.json())
        Resp.data(mapOf("item" to req.itemJson(item, null)))
    }

    // Removes the item with its variations and their inventories.
    route("DELETE", "/api/v1/item/{id}") { req ->
        val item = req.ownItem()
        synchronized(req.store) {
            val variationIds = req.store.all("variations").filter { it.long("itemId") == item.long("id") }.map { it.long("id") }
            req.store.all("inventories").removeIf { it.long("variationId") in variationIds }
            req.store.all("variations").removeIf { it.long("id") in variationIds }
            req.store.remove("items", item.long("id")!!)
        }
        Resp.data(mapOf("item" to item))
    }

    // GetByBarcodeModel: variations whose barcode or SKU is the code.
    route("GET", "/api/v1/merchant/variation") { req ->
        val code = req.query("query")?.trim().orEmpty()
        val itemIds = req.merchantRows("items").map { it.long("id") }.toSet()
        val rows = req.store.all("variations").filter {
            it.long("itemId") in itemIds && code.isNotEmpty() &&
                (it.str("barcode") == code || it.str("sku").equals(code, ignoreCase = true))
        }
        val page = req.page(rows)
        Resp.data(mapOf("variation" to page.rows, "pagination" to page.pagination()))
    }

    // InventoryItemsModel: one row per inventory at the location, with its variation and item.
    route("GET", "/api/v1/merchant/inventory") { req ->
        val query = req.query("query")?.trim().orEmpty()
        val locationId = req.query("location_id")?.toLongOrNull()
        val items = req.merchantRows("items").associateBy { it.long("id") }
        val variations = req.store.all("variations").filter { it.long("itemId") in items }.associateBy { it.long("id") }
        val rows = req.store.all("inventories").filter { it.long("variationId") in variations && it.long("locationId") == locationId }
            .map { inv ->
                val variation = variations.getValue(inv.long("variationId"))
                val item = items.getValue(variation.long("itemId"))
                req.inventoryJson(inv).apply {
                    addProperty("sku", variation.str("sku"))
                    addProperty("barcode", variation.str("barcode"))
                    addProperty("variationName", variation.str("name"))
                    add("variationCustomAttributes", variation.get("customAttributes"))
                    addProperty("variationType", variation.str("type"))
                    addProperty("variationId", variation.long("id"))
                    addProperty("itemName", item.str("name"))
                    addProperty("itemId", item.long("id"))
                }
            }
            .filter { row ->
                listOf("itemName", "variationName", "sku", "barcode").any { row.str(it).orEmpty().contains(query, ignoreCase = true) }
            }
        val page = req.page(rows)
        Resp.data(mapOf("inventory" to page.rows, "pagination" to page.pagination()))
    }

    // Devices are told the catalogue changed; the stand-in only counts the calls.
    route("GET", "/item/sse-devices") { req ->
        req.store.insert("item_notifications", JsonObject().apply {
            addProperty("merchant_id", req.merchantId)
            addProperty("createdAt", now())
        })
        Resp.data(mapOf("notified" to true))
    }

    // Categories, with the number of items in each.
    route("GET", "/api/v1/merchant/categories") { req ->
        val query = req.query("query")?.trim().orEmpty()
        val rows = req.merchantRows("categories").filter { it.str("name").orEmpty().contains(query, ignoreCase = true) }
        val page = req.page(rows)
        Resp.data(mapOf("categories" to page.rows.map { req.categoryJson(it) }, "pagination" to page.pagination()))
    }

    // Body: CreateCategory (name, is_active). A name already in use is refused with 400.
    route("POST", "/api/v1/category") { req ->
        val category = JsonObject().apply {
            addProperty("merchant_id", req.merchantId)
            addProperty("createdAt", now())
        }
        req.fillCategory(category, req.json())
        Resp.data(mapOf("category" to req.categoryJson(req.store.insert("categories", category))))
    }

    route("GET", "/api/v1/category/{id}") { req ->
        Resp.data(mapOf("category" to req.categoryJson(req.ownRow("categories", "Category"))))
    }

    route("PATCH", "/api/v1/category/{id}") { req ->
        val category = req.ownRow("categories", "Category")
        req.fillCategory(category, req.json())
        Resp.data(mapOf("category" to req.categoryJson(category)))
    }

    // Its items stay, without a category.
    route("DELETE", "/api/v1/category/{id}") { req ->
        val category = req.ownRow("categories", "Category")
        synchronized(req.store) {
            req.store.all("items").filter { it.long("categoryId") == category.long("id") }.forEach { it.add("categoryId", null) }
            req.store.remove("categories", category.long("id")!!)
        }
        Resp.data(mapOf("category" to category))
    }

    // TaxModel: taxes filtered by name.
    route("GET", "/api/v1/merchant/taxes") { req ->
        val name = req.query("name")?.trim().orEmpty()
        val rows = req.merchantRows("taxes").filter { it.str("name").orEmpty().contains(name, ignoreCase = true) }
        val page = req.page(rows)
        Resp.data(mapOf("taxes" to page.rows, "pagination" to page.pagination()))
    }

    // Body: CreateTax (name, rate, inclusion_type, is_active, applies_to_custom_amounts,
    // calculation_phase, tax_type_id). A name already in use is refused with 400.
    route("POST", "/api/v1/tax") { req ->
        val tax = JsonObject().apply {
            addProperty("merchant_id", req.merchantId)
            addProperty("createdAt", now())
        }
        req.fillTax(tax, req.json())
        Resp.data(mapOf("tax" to req.store.insert("taxes", tax)))
    }

    route("GET", "/api/v1/tax/{id}") { req ->
        Resp.data(mapOf("tax" to req.ownRow("taxes", "Tax")))
    }

    route("PATCH", "/api/v1/tax/{id}") { req ->
        val tax = req.ownRow("taxes", "Tax")
        req.fillTax(tax, req.json())
        Resp.data(mapOf("tax" to tax))
    }

    // Body: DeActivate (is_active 0 or 1).
    route("PATCH", "/api/v1/tax/{id}/activate") { req ->
        val tax = req.ownRow("taxes", "Tax")
        val active = req.json().get("is_active")?.takeUnless { it.isJsonNull }?.asInt ?: fail(422, "The is active field is required.")
        tax.addProperty("isActive", active == 1)
        Resp.data(mapOf("tax" to tax))
    }

    // An upload target for an item image: the file PUT there is served at storage/items/<filename>.
    route("GET", "/pos/api/v2/temporary/url/post") { req ->
        val filename = req.query("filename")?.trim().orEmpty()
        if (filename.isEmpty() || '/' in filename) fail(422, "The filename field is required.")
        val folder = when (req.query("type")) {
            "item_image" -> "items"
            else -> fail(422, "The selected type is invalid.")
        }
        val token = java.util.UUID.randomUUID().toString()
        req.store.insert("uploads", JsonObject().apply {
            addProperty("token", token)
            addProperty("key", "$folder/$filename")
        })
        Resp.json(mapOf("code" to 200, "data" to mapOf("url" to "$url/pos/api/v2/temporary/upload/$token")))
    }

    // The raw file, without a session key, as a signed upload URL takes it; each URL takes one file.
    route("PUT", "/pos/api/v2/temporary/upload/{token}", public = true) { req ->
        val upload = synchronized(req.store) {
            req.store.all("uploads").firstOrNull { it.str("token") == req.path("token") }
                ?.also { req.store.all("uploads").remove(it) }
        } ?: fail(403, "The upload URL is not valid.")
        files[upload.str("key")!!] = StoredFile(imageType(upload.str("key")!!), req.body)
        Resp(200)
    }
}

private fun now(): String = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')

private fun imageType(name: String): String = when (name.substringAfterLast('.').lowercase()) {
    "png" -> "image/png"
    "gif" -> "image/gif"
    "webp" -> "image/webp"
    else -> "image/jpeg"
}

/** The merchant's row with the path id; the app reads an unknown id as a 400. */
private fun Req.ownRow(name: String, label: String): JsonObject =
    store.byId(name, pathLong("id"))?.takeIf { it.long("merchant_id") == merchantId } ?: fail(400, "$label not found.")

private fun Req.ownItem(): JsonObject =
    store.byId("items", pathLong("id"))?.takeIf { it.long("merchant_id") == merchantId } ?: fail(404, "Item not found.")

private fun Req.fillItem(item: JsonObject, body: JsonObject) {
    val name = body.str("name")?.trim().orEmpty()
    if (name.isEmpty()) fail(422, "The name field is required.")
    val categoryId = body.long("category_id") ?: fail(422, "The category id field is required.")
    if (merchantRows("categories").none { it.long("id") == categoryId }) fail(422, "The selected category id is invalid.")
    item.addProperty("name", name)
    item.addProperty("description", body.str("description").orEmpty())
    item.addProperty("primaryImageUrl", body.str("primary_image_url").orEmpty())
    item.addProperty("categoryId", categoryId)
    item.addProperty("isActive", !body.has("is_active") || body.bool("is_active"))
    item.addProperty("updatedAt", now())
}

private fun Req.fillCategory(category: JsonObject, body: JsonObject) {
    val name = body.str("name")?.trim().orEmpty()
    if (name.isEmpty()) fail(422, "The name field is required.")
    if (merchantRows("categories").any { it !== category && it.str("name").equals(name, ignoreCase = true) })
        fail(400, "The name has already been taken.")
    category.addProperty("name", name)
    category.addProperty("isActive", body.get("is_active")?.takeUnless { it.isJsonNull }?.asInt != 0)
}

private fun Req.fillTax(tax: JsonObject, body: JsonObject) {
    val name = body.str("name")?.trim().orEmpty()
    if (name.isEmpty()) fail(422, "The name field is required.")
    val rate = body.get("rate")?.takeUnless { it.isJsonNull }?.asDouble ?: fail(422, "The rate field is required.")
    if (rate < 0 || rate > 100) fail(422, "The rate must be between 0 and 100.")
    val inclusion = body.str("inclusion_type")
    if (inclusion != "inclusive" && inclusion != "additive") fail(422, "The selected inclusion type is invalid.")
    if (merchantRows("taxes").any { it !== tax && it.str("name").equals(name, ignoreCase = true) })
        fail(400, "The name has already been taken.")
    tax.addProperty("name", name)
    tax.addProperty("rate", "%.2f".format(java.util.Locale.ROOT, rate))
    tax.addProperty("calculationPhase", body.str("calculation_phase") ?: "subtotal")
    tax.addProperty("appliesToCustomAmounts", body.bool("applies_to_custom_amounts"))
    tax.addProperty("inclusionType", inclusion)
    tax.addProperty("taxTypeId", body.long("tax_type_id") ?: 1)
    tax.addProperty("isActive", body.get("is_active")?.takeUnless { it.isJsonNull }?.asInt != 0)
}

private fun Req.categoryJson(category: JsonObject): JsonObject = category.deepCopy().apply {
    addProperty("itemCount", merchantRows("items").count { it.long("categoryId") == category.long("id") })
}

/** An inventory row as the app reads it: its taxes in full and its location's name. */
private fun Req.inventoryJson(inventory: JsonObject): JsonObject = inventory.deepCopy().apply {
    val taxIds = inventory.arr("taxIds").map { it.asLong }
    add("tax", JsonArray().also { out -> store.all("taxes").filter { it.long("id") in taxIds }.forEach { out.add(it) } })
    add("discount", JsonArray())
    addProperty("locationName", store.byId("locations", inventory.long("locationId") ?: 0)?.str("name"))
}

/** An item with its category and its variations, each with its inventories (at one location if given). */
private fun Req.itemJson(item: JsonObject, locationId: Long?): JsonObject = item.deepCopy().apply {
    add("category", item.long("categoryId")?.let { store.byId("categories", it) }?.let { c ->
        JsonObject().apply { addProperty("id", c.long("id")); addProperty("name", c.str("name")) }
    })
    add("variation", JsonArray().also { out ->
        store.all("variations").filter { it.long("itemId") == item.long("id") }.forEach { variation ->
            out.add(variation.deepCopy().apply {
                add("variationSupplier", JsonArray())
                add("inventory", JsonArray().also { invs ->
                    store.all("inventories").filter {
                        it.long("variationId") == variation.long("id") && (locationId == null || it.long("locationId") == locationId)
                    }.forEach { invs.add(inventoryJson(it)) }
                })
            })
        }
    })
}
