/*
 * Stand-in for the merchant server's goods-received paths: receiving a purchase order (transfer
 * orders of type grn, each with its purchase-order bill), GRN details, payment methods, bill
 * payments, generating and updating bills, and the bill files (upload on the web base, a URL for a
 * file, and the S3 download), on the data of seed/grn.json (collections transfer_orders,
 * purchase_order_payments, purchase_order_bill_files) and of the orders in seed/purchase.json.
 */
package merchantstub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun MerchantServer.grnRoutes() {
    // A receipt (TransferOrder): lowers what is outstanding on each line, moves the order to
    // received_partial / received_full and stores the GRN, with a bill when generate_bill.
    route("POST", "/pos/api/v2/resource/transfer-orders") { req ->
        val body = req.json()
        val order = req.store.byId("purchase_orders", body.str("purchase_order_id")?.toLongOrNull() ?: 0)
            ?.takeIf { it.long("merchant_id") == req.merchantId } ?: fail(422, "The selected purchase order is invalid.")
        if (order.str("status") !in setOf("approved", "received_partial")) fail(422, "This purchase order cannot be received.")
        val received = body.arr("items").map { it.asJsonObject }
        if (received.isEmpty()) fail(422, "Please receive at least one quantity.")
        val orderLines = order.arr("items").map { it.asJsonObject }
        val lines = received.map { r ->
            val line = orderLines.firstOrNull { it.long("id") == r.long("purchase_order_item_id") }
                ?: fail(422, "The selected purchase order item is invalid.")
            val qty = r.str("qty")?.toDoubleOrNull() ?: 0.0
            val outstanding = line.num("quantity_required") - line.num("received_quantity")
            if (qty <= 0.0 || qty > outstanding + 0.001) fail(422, "The quantity of ${line.str("item_name")} must be between 0 and ${money(outstanding)}.")
            Triple(line, r, qty)
        }
        val now = utcNow()
        val supplier = req.store.byId("suppliers", order.long("supplier_id") ?: 0)
        val employee = req.store.byId("users", body.str("assigned_to")?.toLongOrNull() ?: 0)
            ?.takeIf { it.long("merchant_id") == req.merchantId } ?: req.user!!
        val grn = synchronized(req.store) {
            lines.forEach { (line, _, qty) -> line.addProperty("received_quantity", line.num("received_quantity") + qty) }
            val full = orderLines.all { it.num("received_quantity") >= it.num("quantity_required") - 0.001 }
            order.addProperty("status", if (full) "received_full" else "received_partial")
            if (full) order.addProperty("delivered_date", now.substring(0, 10))
            order.addProperty("updated_at", now)
            val items = JsonArray()
            var nextItemId = req.store.all("transfer_orders").flatMap { it.arr("items") }.maxOfOrNull { it.asJsonObject.long("id") ?: 0 } ?: 0
            lines.forEach { (line, r, qty) ->
                items.add(JsonObject().apply {
                    addProperty("id", ++nextItemId)
                    addProperty("purchase_order_item_id", line.long("id"))
                    add("item_inventory", JsonObject().apply {
                        addProperty("id", r.long("item_inventory_id"))
                        addProperty("name", line.str("item_name"))
                    })
                    addProperty("item_variation_id", r.long("item_variation_id"))
                    addProperty("qty", qty)
                    for (key in listOf("buying_price", "price", "mrp", "discount", "tax", "total_amount")) addProperty(key, r.num(key))
                    addProperty("stock_adjustment_type", r.str("stock_adjustment_type"))
                    add("return_purchase_order", null)
                    addProperty("created_at", now)
                    val taxes = JsonArray()
                    r.arr("tax_details").forEachIndexed { i, t ->
                        taxes.add(JsonObject().apply {
                            addProperty("id", nextItemId * 10 + i)
                            addProperty("tax_id", t.asJsonObject.long("tax_id"))
                            addProperty("tax_name", t.asJsonObject.str("tax_name"))
                            addProperty("tax_rate", t.asJsonObject.num("tax_rate"))
                        })
                    }
                    add("tax_details", taxes)
                })
            }
            val total = items.sumOf { it.asJsonObject.num("total_amount") }.round2()
            val row = JsonObject().apply {
                addProperty("merchant_id", req.merchantId)
                addProperty("type", body.str("type") ?: "grn")
                addProperty("purchase_order_id", order.long("id"))
                addProperty("created_at", now)
                addProperty("processed_at", now)
                add("assigned_to", person(employee))
                add("created_by", person(req.user!!))
                add("notes", null)
                addProperty("discount", items.sumOf { it.asJsonObject.num("discount") }.round2())
                addProperty("tax", items.sumOf { it.asJsonObject.num("tax") }.round2())
                addProperty("total_amount", total)
                addProperty("payment_status", body.str("payment_status") ?: "pending")
                add("transfer_order_status", JsonObject().apply {
                    addProperty("id", 1)
                    addProperty("name", "Received")
                    addProperty("short_name", body.str("status") ?: "receive")
                })
                add("supplier", JsonObject().apply {
                    addProperty("id", order.long("supplier_id"))
                    addProperty("name", supplier?.str("name") ?: order.str("supplier_name"))
                    add("address", supplier?.obj("address") ?: JsonObject())
                })
                add("to_location", JsonObject().apply {
                    addProperty("id", order.obj("location")?.long("id"))
                    addProperty("name", order.obj("location")?.str("name"))
                })
                add("purchase_order_bill", null)
                add("items", items)
            }
            req.store.insert("transfer_orders", row)
            if (body.bool("generate_bill")) row.add("purchase_order_bill", req.newBill(row, total, total, null, null))
            row
        }
        Resp.data(mapOf("transfer_order" to grn), 201)
    }

    // One GRN with its lines and bill, as a one-entry transfer_orders list (GRNModel).
    route("GET", "/pos/api/v2/resource/transfer-orders/{id}") { req ->
        val grn = req.grn(req.pathLong("id"))
        Resp.data(mapOf("transfer_orders" to listOf(grn), "pagination" to req.page(listOf(grn)).paginationSnake()))
    }

    // The merchant's active payment methods by position (PaymentMethods).
    route("GET", "/pos/api/v2/resource/merchant-payment-methods") { req ->
        val rows = req.merchantRows("payment_methods")
            .filter { it.bool("is_active") }
            .sortedBy { it.long("position") }
        val page = req.page(rows, 50)
        Resp.data(mapOf("merchant_payment_methods" to page.rows, "pagination" to page.paginationSnake()))
    }

    // A payment on a bill (GRNPaymentModel): lowers the bill's and the order's due amounts; a bill
    // paid in full marks its GRN's payment received.
    route("POST", "/pos/api/v2/resource/purchase-order-payment") { req ->
        val body = req.json()
        val bill = req.bill(body.str("purchase_order_bill_id")?.toLongOrNull() ?: 0)
        val grn = req.grn(bill.long("transfer_order_id")!!)
        val amount = body.str("amount")?.toDoubleOrNull() ?: fail(422, "The amount field is required.")
        if (amount <= 0.0) fail(422, "The amount must be greater than 0.")
        if (amount > bill.num("due_amount") + 0.001) fail(422, "The amount may not be greater than the due amount.")
        val date = body.str("payment_date")?.takeIf { it.isNotBlank() } ?: fail(422, "The payment date field is required.")
        val method = req.merchantRows("payment_methods").firstOrNull {
            it.obj("payment_method")?.long("id") == body.long("payment_method_id")
        } ?: fail(422, "The selected payment method is invalid.")
        val payment = synchronized(req.store) {
            bill.addProperty("due_amount", (bill.num("due_amount") - amount).coerceAtLeast(0.0).round2())
            if (bill.num("due_amount") == 0.0) grn.addProperty("payment_status", "received")
            req.store.byId("purchase_orders", bill.long("purchase_order_id") ?: 0)?.let { order ->
                order.addProperty("due_amount", (order.num("due_amount") - amount).coerceAtLeast(0.0).round2())
                if (order.num("due_amount") == 0.0) {
                    order.addProperty("is_paid", true)
                    order.addProperty("paid_date", date)
                }
            }
            req.store.insert("purchase_order_payments", JsonObject().apply {
                addProperty("merchant_id", req.merchantId)
                addProperty("purchase_order_id", bill.long("purchase_order_id"))
                addProperty("transfer_order_id", grn.long("id"))
                addProperty("purchase_order_bill_id", bill.long("id"))
                addProperty("amount", amount.round2())
                addProperty("payment_date", date)
                addProperty("created_at", utcNow())
                add("payment_method", JsonObject().apply {
                    val kind = method.obj("payment_method")!!
                    addProperty("id", kind.long("id"))
                    addProperty("name", kind.str("name"))
                    addProperty("slug", kind.str("slug"))
                    add("merchant_payment_method", JsonObject().apply {
                        addProperty("id", method.long("id"))
                        addProperty("label", method.str("label"))
                        addProperty("payment_method_id", kind.long("id"))
                    })
                })
            })
        }
        Resp.data(mapOf("purchase_order_payment" to payment), 201)
    }

    // Payments of the merchant, by purchase_order_id / transfer_order_id when given, newest first (GRNPayment).
    route("GET", "/pos/api/v2/resource/purchase-order-payment") { req ->
        val orderId = req.query("purchase_order_id")?.toLongOrNull()
        val grnId = req.query("transfer_order_id")?.toLongOrNull()
        val rows = req.merchantRows("purchase_order_payments").filter {
            (orderId == null || it.long("purchase_order_id") == orderId) &&
                (grnId == null || it.long("transfer_order_id") == grnId)
        }.sortedByDescending { it.long("id") }
        val page = req.page(rows)
        Resp.data(mapOf("purchase_order_payment" to page.rows, "pagination" to page.paginationSnake()))
    }

    // A bill for a GRN that has none (GRNInvoice).
    route("POST", "/pos/api/v2/resource/purchase-order-bill") { req ->
        val body = req.json()
        val grn = req.grn(body.str("transfer_order_id")?.toLongOrNull() ?: 0)
        if (grn.obj("purchase_order_bill") != null) fail(422, "A bill has already been generated for this GRN.")
        val amount = body.str("amount")?.toDoubleOrNull() ?: grn.num("total_amount")
        val due = body.str("due_amount")?.toDoubleOrNull() ?: amount
        val bill = synchronized(req.store) {
            req.newBill(grn, amount, due, body.str("invoice_no")?.takeIf { it.isNotBlank() }, body.str("file_url")?.takeIf { it.isNotBlank() })
                .also { grn.add("purchase_order_bill", it) }
        }
        Resp.data(mapOf("purchase_order_bill" to bill), 201)
    }

    // Invoice number and file of a bill (UpdateInvoiceModel); fields left out stay as they are.
    route("PATCH", "/pos/api/v2/resource/purchase-order-bill/{id}") { req ->
        val body = req.json()
        val bill = req.bill(req.pathLong("id"))
        synchronized(req.store) {
            for (key in listOf("invoice_no", "file_url")) body.str(key)?.let { bill.addProperty(key, it) }
        }
        Resp.data(mapOf("purchase_order_bill" to bill))
    }

    // Web base: stores the multipart "file" and answers its URL as InvoiceFileModel.image.
    route("POST", "/inventory/purchase-order-bill/upload-image-api") { req ->
        val part = req.part("file")?.takeIf { it.bytes.isNotEmpty() } ?: fail(422, "The file field is required.")
        val row = synchronized(req.store) {
            val id = (req.store.all("purchase_order_bill_files").maxOfOrNull { it.long("id") ?: 0 } ?: 0) + 1
            val safe = (part.filename ?: "invoice").substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_")
            req.store.insert("purchase_order_bill_files", JsonObject().apply {
                addProperty("id", id)
                addProperty("merchant_id", req.merchantId)
                addProperty("name", "$id-$safe")
                addProperty("type", part.contentType ?: "application/octet-stream")
                addProperty("data", Base64.getEncoder().encodeToString(part.bytes))
            })
        }
        Resp.json(mapOf("status" to "success", "image" to "$url/purchase-order-bills/${row.str("name")}"))
    }

    // Web base: a URL that serves the named bill file (InvoiceURLModel).
    route("GET", "/inventory/get-purchase-order-bill-image/{file}") { req ->
        val file = req.billFile(req.path("file"))
        Resp.json(mapOf("status" to "success", "url" to "$url/purchase-order-bills/${file.str("name")}"))
    }

    // The bytes of a bill file whose path is under /purchase-order-bills/.
    route("GET", "/pos/api/v2/download/s3") { req ->
        val path = req.query("file_path").orEmpty()
        if (!path.contains("/purchase-order-bills/")) fail(404, "File not found.")
        val file = req.billFile(path.substringAfter("/purchase-order-bills/").substringBefore('?'))
        Resp(200, Base64.getDecoder().decode(file.str("data")), file.str("type")!!)
    }

    // The file behind the URLs above, public like a signed storage link.
    route("GET", "/purchase-order-bills/{name}", public = true) { req ->
        val file = req.store.all("purchase_order_bill_files").firstOrNull { it.str("name") == req.path("name") }
            ?: fail(404, "File not found.")
        Resp(200, Base64.getDecoder().decode(file.str("data")), file.str("type")!!)
    }
}

private fun Req.grn(id: Long): JsonObject =
    store.byId("transfer_orders", id)?.takeIf { it.long("merchant_id") == merchantId } ?: fail(404, "Transfer order not found.")

/** A bill lives inside its GRN as purchase_order_bill. */
private fun Req.bill(id: Long): JsonObject =
    merchantRows("transfer_orders")
        .mapNotNull { it.obj("purchase_order_bill") }.firstOrNull { it.long("id") == id } ?: fail(404, "Purchase order bill not found.")

private fun Req.newBill(grn: JsonObject, amount: Double, due: Double, invoiceNo: String?, fileUrl: String?): JsonObject = JsonObject().apply {
    val id = (store.all("transfer_orders").mapNotNull { it.obj("purchase_order_bill")?.long("id") }.maxOrNull() ?: 0) + 1
    addProperty("id", id)
    addProperty("merchant_id", merchantId)
    addProperty("purchase_order_id", grn.long("purchase_order_id"))
    addProperty("supplier_id", grn.obj("supplier")?.long("id"))
    addProperty("transfer_order_id", grn.long("id"))
    addProperty("amount", amount.round2())
    addProperty("due_amount", due.round2())
    addProperty("invoice_no", invoiceNo)
    addProperty("file_url", fileUrl)
    addProperty("created_at", utcNow())
}

/** The merchant's bill file of that name; a path or URL counts by its last segment. */
private fun Req.billFile(name: String): JsonObject =
    store.all("purchase_order_bill_files").firstOrNull {
        it.long("merchant_id") == merchantId && it.str("name") == name.substringAfterLast('/')
    } ?: fail(404, "File not found.")

private fun person(user: JsonObject) = JsonObject().apply {
    addProperty("id", user.long("id"))
    addProperty("name", user.str("name"))
}

private fun JsonObject.num(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0
private fun Double.round2(): Double = Math.round(this * 100) / 100.0
private fun money(value: Double): String = String.format(Locale.US, "%.2f", value)

private fun utcNow(): String =
    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
