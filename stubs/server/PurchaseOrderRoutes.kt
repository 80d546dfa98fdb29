/*
 * Stand-in for the merchant server's purchase-order paths: suppliers, the purchase-order list with
 * its filters, one order with its transfer orders (GRNs), creating an order from its lines, and
 * status changes, on the data of seed/purchase.json (collections suppliers, purchase_orders,
 * payment_methods; transfer_orders is filled by the GRN routes).
 */
package merchantstub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Registers the supplier list and the purchase-order list, read, status-change and create routes
 * on the store's rows of the caller's merchant. Lists are filtered in memory, with created_at
 * compared as text, then sorted by sortKey (numbers as doubles, other values as strings), reversed
 * when dir is -1, and paged by req.page. Every order returned goes through orderView, a deep copy
 * with the order's transfer_orders attached, so showing an order leaves the stored row unchanged.
 * Create collects every validation error into one 422 answer before building lines with orderLine,
 * numbered from 1, and keeps any totals the body sends.
 */
fun MerchantServer.purchaseOrderRoutes() {
    // The merchant's active suppliers, optionally filtered by name, paged (SupplierModel).
    route("GET", "/api/v1/merchant/supplier") { req ->
        val query = req.query("query")?.trim().orEmpty()
        val rows = req.merchantRows("suppliers").filter {
            it.bool("isActive") &&
                it.str("name").orEmpty().contains(query, ignoreCase = true)
        }
        val page = req.page(rows)
        Resp.data(mapOf("supplier" to page.rows, "pagination" to page.pagination()))
    }

    // Orders of one location, filtered as PurchaseOrderFragment.resolveFilter builds the query,
    // sorted by order_by / dir, paged (PurchaseOrderModel).
    route("GET", "/pos/api/v2/resource/purchase-order") { req ->
        val locationId = req.query("location_id")?.toLongOrNull()
        val from = req.query("from_date")?.takeIf { it.isNotBlank() }
        val to = req.query("to_date")?.takeIf { it.isNotBlank() }
        val supplierId = req.query("supplier_id")?.toLongOrNull()
        val statuses = req.statusFilter()
        var rows = req.merchantRows("purchase_orders").filter { po ->
            (locationId == null || po.obj("location")?.long("id") == locationId) &&
                (from == null || po.str("created_at").orEmpty() >= from) &&
                (to == null || po.str("created_at").orEmpty() <= to) &&
                (supplierId == null || po.long("supplier_id") == supplierId) &&
                (statuses.isEmpty() || po.str("status") in statuses) &&
                (req.query("is_paid") == null || po.bool("is_paid") == req.query("is_paid").toBoolean()) &&
                (req.query("is_refund_paid") == null || po.bool("is_refund_paid") == req.query("is_refund_paid").toBoolean())
        }
        val orderBy = req.query("order_by") ?: "id"
        rows = rows.sortedWith(compareBy<JsonObject> { it.sortKey(orderBy) })
        if (req.query("dir") == "-1") rows = rows.reversed()
        val page = req.page(rows)
        Resp.data(mapOf("purchase_order" to page.rows.map { req.orderView(it) }, "pagination" to page.paginationSnake()))
    }

    // One order, as a one-entry purchase_order list carrying its transfer orders.
    route("GET", "/pos/api/v2/resource/purchase-order/{id}") { req ->
        val order = req.purchaseOrder()
        Resp.data(mapOf("purchase_order" to listOf(req.orderView(order)), "pagination" to req.page(listOf(order)).paginationSnake()))
    }

    // Status change (PurchaseOrderUpdateModel).
    route("PATCH", "/pos/api/v2/resource/purchase-order/{id}") { req ->
        val order = req.purchaseOrder()
        val status = req.json().str("status")?.trim().orEmpty()
        if (status.isEmpty()) fail(422, "The status field is required.")
        synchronized(req.store) {
            order.addProperty("status", status)
            order.addProperty("updated_at", nowUtc())
        }
        Resp.data(mapOf("purchase_order" to req.orderView(order)))
    }

    // A new order from CreatePurchaseOrderModel; answers CreatePurchaseOrderResponse.
    route("POST", "/pos/api/v2/resource/purchase-order") { req ->
        val body = req.json()
        val code = body.str("po_code")?.trim().orEmpty()
        val errors = LinkedHashMap<String, String>()
        val supplier = body.long("supplier_id")?.let { id ->
            req.store.byId("suppliers", id)?.takeIf { it.long("merchant_id") == req.merchantId }
        }
        val location = body.long("location_id")?.let { id ->
            req.store.byId("locations", id)?.takeIf { it.long("merchant_id") == req.merchantId }
        }
        if (code.isNotEmpty() && req.store.all("purchase_orders").any {
                it.long("merchant_id") == req.merchantId && it.str("po_code").equals(code, ignoreCase = true)
            }) errors["po_code"] = "The po code has already been taken."
        if (supplier == null) errors["supplier_id"] = "The selected supplier is invalid."
        if (location == null) errors["location_id"] = "The selected location is invalid."
        if (body.arr("items").size() == 0) errors["items"] = "The items field is required."
        if (errors.isNotEmpty()) {
            return@route Resp.json(mapOf("code" to 422, "status" to "error", "message" to "The given data was invalid.",
                "data" to mapOf("errors" to errors)), 422)
        }
        val lines = JsonArray()
        body.arr("items").forEachIndexed { i, e -> lines.add(orderLine(e.asJsonObject, i + 1L)) }
        val now = nowUtc()
        val order = JsonObject().apply {
            addProperty("merchant_id", req.merchantId)
            addProperty("po_code", code)
            addProperty("supplier_id", supplier!!.long("id"))
            addProperty("supplier_name", supplier.str("name"))
            add("location", JsonObject().apply {
                addProperty("id", location!!.long("id"))
                addProperty("name", location.str("name"))
                add("address", location.obj("address") ?: JsonObject())
            })
            addProperty("status", "pending_approval")
            addProperty("is_paid", false)
            addProperty("is_refund_paid", true)
            addProperty("payment_method", "")
            addProperty("created_at", now)
            addProperty("updated_at", now)
            addProperty("delivery_date", body.str("delivery_date"))
            add("delivered_date", null)
            add("paid_date", null)
            add("refund_paid_date", null)
            addProperty("expires_at", "")
            add("custom_attributes", body.obj("custom_attributes") ?: JsonObject())
            add("items", lines)
            val sum = { key: String -> lines.sumOf { it.asJsonObject.double(key) } }
            val taxOf = { type: String -> lines.sumOf { l -> if (l.asJsonObject.arr("tax_details").any { it.asJsonObject.str("tax_inclusion_type") == type }) l.asJsonObject.double("tax") else 0.0 } }
            // Totals the app sends are kept; missing ones are summed from the lines.
            addProperty("sub_total", body.doubleOr("sub_total") { sum("gross_purchases") })
            addProperty("total_discount", body.doubleOr("total_discount") { sum("discount_amount") })
            addProperty("discount_amount", 0.0)
            addProperty("discount_type", "fixed")
            addProperty("additive_tax", body.doubleOr("additive_tax") { taxOf("additive") })
            addProperty("inclusive_tax", body.doubleOr("inclusive_tax") { taxOf("inclusive") })
            addProperty("total_tax", body.doubleOr("total_tax") { sum("tax") })
            addProperty("total_shipping_cost", body.doubleOr("total_shipping_cost") { 0.0 })
            addProperty("total_price", body.doubleOr("total_price") { sum("total") })
            addProperty("refunded_amount", 0.0)
            addProperty("due_amount", get("total_price").asDouble)
        }
        req.store.insert("purchase_orders", order)
        Resp.data(mapOf("purchaseOrder" to camelCase(req.orderView(order))), 201)
    }
}

/** Status values of the query: status (blank means any), status[] and status[0], status[1]... */
private fun Req.statusFilter(): Set<String> =
    (queryAll("status") + (0..9).mapNotNull { query("status[$it]") }).filter { it.isNotBlank() }.toSet()

private fun Req.purchaseOrder(): JsonObject =
    store.byId("purchase_orders", pathLong("id"))?.takeIf { it.long("merchant_id") == merchantId }
        ?: fail(404, "Purchase order not found.")

/** The stored order with its transfer orders (GRNs) as PurchaseOrderModel reads them. */
private fun Req.orderView(order: JsonObject): JsonObject = order.deepCopy().apply {
    val grns = JsonArray()
    store.all("transfer_orders").filter { it.long("purchase_order_id") == order.long("id") }.forEach { grns.add(it) }
    add("transfer_order", grns)
}

/** A stored order line from a CreatePurchaseOrderModel.Item. */
private fun orderLine(item: JsonObject, id: Long): JsonObject = JsonObject().apply {
    val qty = item.double("quantity_required")
    val gross = item.doubleOr("gross_purchases") { qty * item.double("single_quantity_amount") }
    val taxes = JsonArray()
    item.arr("tax_details").forEach { e ->
        val t = e.asJsonObject
        taxes.add(JsonObject().apply {
            addProperty("tax_id", t.long("tax_id"))
            addProperty("tax_name", t.str("tax_name"))
            addProperty("tax_rate", t.double("tax_rate"))
            addProperty("tax_inclusion_type", t.str("tax_inclusive_type") ?: t.str("tax_inclusion_type"))
        })
    }
    val tax = item.doubleOr("tax") {
        val rate = taxes.sumOf { it.asJsonObject.double("tax_rate") }
        if (taxes.any { it.asJsonObject.str("tax_inclusion_type") == "inclusive" }) gross - gross * 100 / (100 + rate) else gross * rate / 100
    }
    val discount = item.doubleOr("discount_amount") { item.double("discount") }
    addProperty("id", id)
    addProperty("inventory_id", item.long("inventory_id"))
    addProperty("item_variation_id", item.long("item_variation_id"))
    addProperty("item_name", item.str("item_name"))
    addProperty("item_variation_name", item.str("item_variation_name"))
    add("item_variation", JsonObject().apply {
        addProperty("id", item.long("item_variation_id"))
        addProperty("name", item.str("item_variation_name"))
    })
    addProperty("itemization_type", item.str("itemization_type"))
    addProperty("quantity_required", qty)
    addProperty("received_quantity", 0.0)
    addProperty("refunded_qty", 0.0)
    addProperty("refunded_amount", 0.0)
    addProperty("single_quantity_amount", item.double("single_quantity_amount"))
    addProperty("gross_purchases", gross)
    addProperty("net_purchases", item.doubleOr("net_purchases") { gross })
    addProperty("discount", item.doubleOr("discount") { discount })
    addProperty("discount_amount", discount)
    addProperty("discount_type", item.str("discount_type").orEmpty())
    addProperty("selling_price", item.double("selling_price"))
    addProperty("mrp", item.double("mrp"))
    addProperty("tax", tax)
    add("tax_details", taxes)
    addProperty("total", item.doubleOr("total") { gross - discount + if (taxes.any { it.asJsonObject.str("tax_inclusion_type") == "inclusive" }) 0.0 else tax })
    add("expiry_date", null)
    addProperty("notes", item.str("notes").orEmpty())
}

private fun JsonObject.double(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
private fun JsonObject.doubleOr(key: String, default: () -> Double): Double =
    get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: default()

private fun JsonObject.sortKey(field: String): Comparable<*>? {
    val v = get(field)?.takeUnless { it.isJsonNull } ?: return null
    return if (v.isJsonPrimitive && v.asJsonPrimitive.isNumber) v.asDouble else v.asString
}

private fun nowUtc(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())

/** The same JSON with snake_case keys turned camelCase, as CreatePurchaseOrderResponse names them. */
private fun camelCase(e: JsonElement): JsonElement = when {
    e.isJsonObject -> JsonObject().also { out ->
        e.asJsonObject.entrySet().forEach { (k, v) ->
            out.add(k.split('_').mapIndexed { i, s -> if (i == 0) s else s.replaceFirstChar { it.uppercase() } }.joinToString(""), camelCase(v))
        }
    }
    e.isJsonArray -> JsonArray().also { out -> e.asJsonArray.forEach { out.add(camelCase(it)) } }
    else -> e
}
