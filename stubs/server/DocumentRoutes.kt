/*
 * Stand-in for the merchant server's document paths: folders, their fields, documents with their
 * field values, and the files kept for a document (uploaded bytes held in the server's files and
 * served back under /storage/), on the data of seed/documents.json. Seed files carry their bytes
 * as base64 in "content", which is never sent to the app.
 */
package merchantstub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Base64

private val fileTypes = mapOf("jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "pdf" to "application/pdf")

private fun now(): String = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

/** The signed-in merchant's folder, or 404. */
private fun Req.folder(id: Long?): JsonObject =
    id?.let { store.byId("document_folders", it) }?.takeIf { it.long("merchant_id") == merchantId }
        ?: fail(404, "Document folder not found.")

/** The signed-in merchant's document, or 404. */
private fun Req.document(id: Long?): JsonObject =
    id?.let { store.byId("documents", it) }?.also { folder(it.long("merchant_document_folder_id")) }
        ?: fail(404, "Document not found.")

/** A file row as the app reads it (GetFilesResponse.DocumentFile), without its stored bytes. */
private fun fileJson(row: JsonObject): JsonObject = row.deepCopy().apply { remove("content") }

private fun fieldJson(row: JsonObject) = mapOf("id" to row.long("id"), "name" to row.str("name"), "type" to row.str("type"), "value" to row.obj("value"))

/** Checks a CreateFieldRequest body and copies it onto the field row. */
private fun Req.applyField(row: JsonObject, body: JsonObject) {
    val name = body.str("name")?.trim().orEmpty()
    if (name.isEmpty()) fail(422, "The name field is required.")
    val type = body.str("type")?.trim().orEmpty()
    if (type.isEmpty()) fail(422, "The type field is required.")
    val value = body.obj("value") ?: JsonObject()
    val options = value.arr("options")
    if (type in listOf("Multiple Choice", "Checkbox", "Dropdown") && options.size() == 0) {
        fail(422, "The options field is required for $type.")
    }
    row.addProperty("merchant_document_folder_id", folder(body.long("merchant_document_folder_id")).long("id"))
    row.addProperty("name", name)
    row.addProperty("type", type)
    row.addProperty("is_active", (body.long("is_active") ?: 1L) != 0L)
    row.add("value", JsonObject().apply { addProperty("is_required", value.bool("is_required")); add("options", options) })
}

fun MerchantServer.documentRoutes() {
    route("GET", "/api/v1/merchant/document-folder") { req ->
        val page = req.page(req.merchantRows("document_folders"))
        val rows = page.rows.map { mapOf("id" to it.long("id"), "name" to it.str("name"), "createdAt" to it.str("createdAt")) }
        Resp.data(mapOf("documentFolder" to rows, "pagination" to page.pagination()))
    }

    // Body: CreateFolderRequest(name).
    route("POST", "/api/v1/document-folder") { req ->
        val name = req.json().str("name")?.trim().orEmpty()
        if (name.isEmpty()) fail(422, "The name field is required.")
        val row = JsonObject().apply {
            addProperty("merchant_id", req.merchantId)
            addProperty("name", name)
            addProperty("createdAt", now())
        }
        Resp.data(req.store.insert("document_folders", row), 201)
    }

    // A folder's fields in order; is_active=1 leaves out the switched-off ones.
    route("GET", "/api/v1/merchant/document-folder-field") { req ->
        val folderId = req.folder(req.query("merchant_document_folder_id")?.toLongOrNull()).long("id")
        val activeOnly = req.query("is_active") == "1"
        val rows = req.store.all("document_folder_fields").filter {
            it.long("merchant_document_folder_id") == folderId && (!activeOnly || it.bool("is_active"))
        }
        val page = req.page(rows)
        Resp.data(mapOf("documentFolderField" to page.rows.map(::fieldJson), "pagination" to page.pagination()))
    }

    // Body: CreateFieldRequest (is_active, merchant_document_folder_id, name, type, value).
    route("POST", "/api/v1/document-folder-field") { req ->
        val row = JsonObject().apply { addProperty("createdAt", now()) }
        req.applyField(row, req.json())
        Resp.data(fieldJson(req.store.insert("document_folder_fields", row)), 201)
    }

    route("PATCH", "/api/v1/document-folder-field/{field_id}") { req ->
        val row = req.store.byId("document_folder_fields", req.pathLong("field_id"))
            ?.also { req.folder(it.long("merchant_document_folder_id")) } ?: fail(404, "Field not found.")
        req.applyField(row, req.json())
        Resp.data(fieldJson(row))
    }

    // A folder's documents, each with its field values (named and typed) and its files.
    route("GET", "/api/v1/merchant/document") { req ->
        val folderId = req.folder(req.query("merchant_document_folder_id")?.toLongOrNull()).long("id")
        val page = req.page(req.store.all("documents").filter { it.long("merchant_document_folder_id") == folderId })
        val rows = page.rows.map { doc ->
            val fields = doc.arr("fields").map { it.asJsonObject }.map { value ->
                val field = req.store.byId("document_folder_fields", value.long("merchant_document_folder_field_id")!!)
                mapOf("merchantDocumentFolderFieldId" to value.long("merchant_document_folder_field_id"),
                    "fieldName" to field?.str("name"), "fieldType" to field?.str("type"), "value" to value.str("value"))
            }
            val files = req.store.all("document_files").filter { it.long("merchant_document_id") == doc.long("id") }.map(::fileJson)
            mapOf("id" to doc.long("id"), "name" to doc.str("name"), "createdAt" to doc.str("createdAt"),
                "merchantDocumentFolderId" to folderId, "fields" to fields, "files" to files)
        }
        Resp.data(mapOf("document" to rows, "pagination" to page.pagination()))
    }

    // Body: CreateDocumentRequest (fields of the folder with their values, folder id, name).
    route("POST", "/api/v1/document") { req ->
        val body = req.json()
        val name = body.str("name")?.trim().orEmpty()
        if (name.isEmpty()) fail(422, "The name field is required.")
        val folderId = req.folder(body.long("merchant_document_folder_id")).long("id")
        val fields = req.store.all("document_folder_fields").filter { it.long("merchant_document_folder_id") == folderId }
        val values = JsonArray()
        for (value in body.arr("fields").map { it.asJsonObject }) {
            val fieldId = value.long("merchant_document_folder_field_id")
            if (fields.none { it.long("id") == fieldId }) fail(422, "Field $fieldId is not a field of this folder.")
            values.add(JsonObject().apply { addProperty("merchant_document_folder_field_id", fieldId); addProperty("value", value.str("value")) })
        }
        for (field in fields.filter { it.bool("is_active") && it.obj("value")?.bool("is_required") == true }) {
            if (values.none { it.asJsonObject.long("merchant_document_folder_field_id") == field.long("id") && !it.asJsonObject.str("value").isNullOrEmpty() }) {
                fail(422, "The ${field.str("name")} field is required.")
            }
        }
        val row = JsonObject().apply {
            addProperty("merchant_document_folder_id", folderId)
            addProperty("name", name)
            addProperty("createdAt", now())
            add("fields", values)
        }
        Resp.data(req.store.insert("documents", row), 201)
    }

    route("GET", "/api/v1/merchant/document-file") { req ->
        val docId = req.document(req.query("merchant_document_id")?.toLongOrNull()).long("id")
        val page = req.page(req.store.all("document_files").filter { it.long("merchant_document_id") == docId })
        Resp.data(mapOf("documentFile" to page.rows.map(::fileJson), "pagination" to page.pagination()))
    }

    // Multipart: file (jpg, jpeg, png or pdf, by its name) and document_id. The bytes are kept
    // under documents/<document>/<file id>/<name>.
    route("POST", "/document/upload-file-api") { req ->
        val docId = req.document(req.part("document_id")?.let { String(it.bytes).trim().toLongOrNull() }).long("id")
        val part = req.part("file")?.takeIf { it.bytes.isNotEmpty() } ?: fail(422, "The file field is required.")
        val filename = part.filename?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: fail(422, "The file field is required.")
        val type = fileTypes[filename.substringAfterLast('.', "").lowercase()]
            ?: fail(422, "The file must be a file of type: jpg, jpeg, png, pdf.")
        val row = req.store.insert("document_files", JsonObject().apply {
            addProperty("merchant_document_id", docId)
            addProperty("mimeType", type)
            addProperty("createdAt", now())
        })
        val key = "documents/$docId/${row.long("id")}/$filename"
        row.add("file", JsonObject().apply { addProperty("s3_link", "s3://merchant-documents/$key"); addProperty("s3_path", key) })
        files[key] = StoredFile(type, part.bytes)
        Resp.data(fileJson(row), 201)
    }

    // Body: GetFileUrlRequest(s3_link, s3_path). Answers the address under /storage/ that serves
    // the file's bytes.
    route("POST", "/document/folders/files-api") { req ->
        val body = req.json()
        val row = req.store.all("document_files").firstOrNull {
            it.obj("file")?.str("s3_path") == body.str("s3_path") && it.obj("file")?.str("s3_link") == body.str("s3_link")
        }?.also { req.document(it.long("merchant_document_id")) } ?: fail(404, "File not found.")
        val key = row.obj("file")!!.str("s3_path")!!
        row.str("content")?.let { files.putIfAbsent(key, StoredFile(row.str("mimeType")!!, Base64.getDecoder().decode(it))) }
        Resp.json(mapOf("url" to "$url/storage/$key"))
    }

    route("DELETE", "/api/v1/document-file/{file_id}") { req ->
        val row = req.store.byId("document_files", req.pathLong("file_id"))
            ?.also { req.document(it.long("merchant_document_id")) } ?: fail(404, "File not found.")
        req.store.remove("document_files", row.long("id")!!)
        row.obj("file")?.str("s3_path")?.let { files.remove(it) }
        Resp.data(mapOf("id" to row.long("id")))
    }
}
