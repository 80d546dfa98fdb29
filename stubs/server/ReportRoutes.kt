/*
 * Stand-in for the merchant server's sales report paths (the dashboard and the location sales
 * report): every figure is summed from the sales orders of seed/sales.json for the location and
 * the UTC "yyyy-MM-dd HH:mm:ss" range asked (from_date, to_date). Seed orders carry `days_ago`
 * and a local `time` instead of a date; they get their UTC createdAt, in the merchant's timezone,
 * when first read after a reset, so they always fall on today and the days before.
 */
package merchantstub

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/** Order statuses that count as sales; other orders (e.g. cancelled) are left out of reports. */
private val saleStatuses = setOf("completed", "confirmed", "partial_refund", "refunded")

private val serverTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

private fun JsonObject.num(key: String): Double = get(key)?.takeUnless { it.isJsonNull }?.asDouble ?: 0.0

private fun round2(value: Double) = Math.round(value * 100) / 100.0

/** Running sums of a group of sales: an order, a day, an item, a category, a location... */
private class Sums {
    var grossSale = 0.0
    var totalDiscount = 0.0
    var totalTax = 0.0
    var discountedTax = 0.0
    var totalCharge = 0.0
    var refundedAmount = 0.0
    var refundedTax = 0.0
    var totalQuantity = 0.0
    var refundedQty = 0.0
    val orders = LinkedHashSet<Long>()
    val refundedOrders = LinkedHashSet<Long>()

    val netSale get() = grossSale - totalDiscount
    /** What the customers paid: net sale, tax left after discounts, and charges. */
    val netTotal get() = netSale + totalTax - discountedTax + totalCharge

    /** One order line: tax is on the full price, the discount takes its share of tax back. */
    fun addLine(order: JsonObject, line: JsonObject) {
        val quantity = line.num("quantity")
        val gross = quantity * line.num("price")
        val discount = line.num("discount")
        val rate = line.num("tax_rate")
        val tax = gross * rate / 100
        val taxOff = discount * rate / 100
        val refundedShare = if (quantity == 0.0) 0.0 else line.num("refunded_qty") / quantity
        grossSale += gross
        totalDiscount += discount
        totalTax += tax
        discountedTax += taxOff
        totalQuantity += quantity
        refundedQty += line.num("refunded_qty")
        refundedAmount += (gross - discount + tax - taxOff) * refundedShare
        refundedTax += (tax - taxOff) * refundedShare
        orders.add(order.long("id")!!)
        if (refundedShare > 0) refundedOrders.add(order.long("id")!!)
    }

    fun addOrder(order: JsonObject) {
        order.arr("lines").forEach { addLine(order, it.asJsonObject) }
        totalCharge += order.num("charges")
        orders.add(order.long("id")!!)
    }

    fun figures(): Map<String, Any> = mapOf(
        "grossSale" to round2(grossSale), "netSale" to round2(netSale), "netTotal" to round2(netTotal),
        "totalDiscount" to round2(totalDiscount), "totalTax" to round2(totalTax),
        "discountedTax" to round2(discountedTax), "totalCharge" to round2(totalCharge),
        "refundedAmount" to round2(refundedAmount), "refundedTax" to round2(refundedTax),
        "totalQuantity" to round2(totalQuantity), "refundedQty" to round2(refundedQty),
        "totalTransaction" to orders.size,
    )
}

/** The merchant's orders, each given its createdAt from days_ago and time on first read. */
private fun Req.merchantOrders(): List<JsonObject> {
    val zone = ZoneId.of(store.byId("merchants", merchantId)?.str("timezone") ?: "UTC")
    return merchantRows("sales_orders").onEach { order ->
        if (order.str("createdAt") == null) {
            val local = LocalDate.now(zone).minusDays(order.long("days_ago") ?: 0).atTime(LocalTime.parse(order.str("time") ?: "12:00"))
            order.addProperty("createdAt", local.atZone(zone).withZoneSameInstant(ZoneOffset.UTC).format(serverTime))
        }
    }
}

/** Orders with one of `statuses` made in the asked range (and at the asked location, when `byLocation`). */
private fun Req.orders(statuses: Collection<String>, byLocation: Boolean = true): List<JsonObject> {
    val from = query("from_date")?.takeIf { it.isNotBlank() }
    val to = query("to_date")?.takeIf { it.isNotBlank() }
    val location = query("location_id")?.toLongOrNull()
    return merchantOrders().filter { order ->
        val at = order.str("createdAt")!!
        order.str("status") in statuses && (from == null || at >= from) && (to == null || at <= to) &&
            (!byLocation || location == null || order.long("location_id") == location)
    }.sortedBy { it.str("createdAt") }
}

/** Rows of lines grouped by `key`, sorted by the asked order_by field (dir -1: largest first). */
private fun Req.lineReport(nameField: String, key: (JsonObject, JsonObject) -> String): List<Map<String, Any>> {
    val groups = LinkedHashMap<String, Sums>()
    for (order in orders(saleStatuses)) {
        for (line in order.arr("lines").map { it.asJsonObject }) {
            groups.getOrPut(key(order, line)) { Sums() }.addLine(order, line)
        }
    }
    return sortRows(groups.map { (name, sums) -> mapOf(nameField to name) + sums.figures() })
}

private fun Req.sortRows(rows: List<Map<String, Any>>): List<Map<String, Any>> {
    val field = query("order_by") ?: return rows
    val value = { row: Map<String, Any> -> (row[field] as? Number)?.toDouble() ?: 0.0 }
    return if (query("dir") == "-1") rows.sortedByDescending(value) else rows.sortedBy(value)
}

fun MerchantServer.reportRoutes() {
    // Stats: the location's sales for the range, summed (ReportModel's aggregate).
    route("GET", "/api/v1/report/sales") { req ->
        val sums = Sums().apply { req.orders(saleStatuses).forEach { addOrder(it) } }
        Resp.data(mapOf("aggregate" to sums.figures()))
    }

    // Stats: the merchant's customers, and those allowed to buy on credit (no range).
    route("GET", "/api/v1/report/merchant-customer") { req ->
        val customers = req.merchantRows("customers")
        Resp.data(mapOf("aggregate" to mapOf("totalCustomer" to customers.size, "creditCustomers" to customers.count { it.bool("credit") })))
    }

    // Stats: refunds in the range; totalTransaction counts the orders with a refund.
    route("GET", "/api/v1/report/refund") { req ->
        val sums = Sums().apply { req.orders(saleStatuses).forEach { addOrder(it) } }
        val rows = if (sums.refundedOrders.isEmpty()) emptyList() else listOf(mapOf(
            "totalTransaction" to sums.refundedOrders.size,
            "refundedAmount" to round2(sums.refundedAmount), "refundedTax" to round2(sums.refundedTax)))
        Resp.data(mapOf("refund" to rows))
    }

    // Stats: one row per tax over the taxed lines; totalTax is the tax left after discounts and
    // netSale the taxable sale it was charged on.
    route("GET", "/api/v1/report/tax") { req ->
        val taxes = LinkedHashMap<String, Sums>()
        for (order in req.orders(saleStatuses)) {
            for (line in order.arr("lines").map { it.asJsonObject }.filter { it.num("tax_rate") > 0 }) {
                taxes.getOrPut(line.str("tax_name") ?: "") { Sums() }.addLine(order, line)
            }
        }
        Resp.data(mapOf("tax" to taxes.map { (name, sums) ->
            mapOf("taxName" to name, "totalTax" to round2(sums.totalTax - sums.discountedTax),
                "refundedTax" to round2(sums.refundedTax), "netSale" to round2(sums.netSale))
        }))
    }

    // Top items, top categories and payment methods: one row per variation / category / method.
    route("GET", "/api/v1/report/item-variation") { req ->
        Resp.data(mapOf("itemVariation" to req.lineReport("variationName") { _, line -> line.str("variation") ?: "" }))
    }
    route("GET", "/api/v1/report/category") { req ->
        Resp.data(mapOf("category" to req.lineReport("categoryName") { _, line -> line.str("category") ?: "" }))
    }
    route("GET", "/api/v1/report/payment-method") { req ->
        val methods = LinkedHashMap<String, Sums>()
        req.orders(saleStatuses).forEach { methods.getOrPut(it.str("payment_method") ?: "") { Sums() }.addOrder(it) }
        Resp.data(mapOf("paymentMethod" to req.sortRows(methods.map { (name, sums) -> mapOf("paymentMethod" to name) + sums.figures() })))
    }

    // Sales trend: the location's orders with the asked statuses, each with its own figures
    // under "report", ordered by order_by / dir, paged (10 a page unless limit says otherwise).
    route("GET", "/api/v1/merchant/order") { req ->
        val wanted = req.queryAll("status")
        var rows = req.orders(if (wanted.isEmpty()) req.merchantOrders().mapNotNull { it.str("status") } else wanted)
        if (req.query("order_by") == "createdAt" && req.query("dir") == "-1") rows = rows.reversed()
        val page = req.page(rows, defaultLimit = 10)
        Resp.data(mapOf(
            "order" to page.rows.map { order ->
                mapOf("id" to order.long("id"), "orderNumber" to order.str("order_number"), "status" to order.str("status"),
                    "locationId" to order.long("location_id"), "customerId" to order.long("customer_id"),
                    "paymentMethod" to order.str("payment_method"), "createdAt" to order.str("createdAt"),
                    "report" to Sums().apply { addOrder(order) }.figures())
            },
            "pagination" to page.pagination()))
    }

    // Location sales report: every active location of the merchant with its sales in the range,
    // paged (10 a page unless limit says otherwise).
    route("GET", "/api/v1/report/location") { req ->
        val orders = req.orders(saleStatuses, byLocation = false)
        val rows = req.merchantRows("locations").filter { it.bool("isActive") }.map { location ->
            val sums = Sums().apply { orders.filter { it.long("location_id") == location.long("id") }.forEach { addOrder(it) } }
            mapOf("locationId" to location.long("id"), "locationName" to location.str("name")) + sums.figures()
        }
        val page = req.page(rows, defaultLimit = 10)
        Resp.data(mapOf("location" to page.rows, "pagination" to page.pagination()))
    }
}
