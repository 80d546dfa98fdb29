/*
 * Drives the Documents screens of HomeActivity by tapping, typing and scrolling: the folder grid,
 * a folder's documents and fields, the field dialog and the new document form. Each test signs in,
 * moves through the screens with the helpers in DocumentScreens.kt, and checks what the screen
 * shows and what the server stored or was asked for. server.failing makes a request fail until it
 * is cleared, so the failure tests also check that each screen works again afterwards. The
 * assertions rely on the rows seeded in server.store, such as the folders Invoices, Contracts and
 * Licences and the ten fields of Invoices.
 */
package com.pridevan.merchant.documents

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.CreateDocumentFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.DocumentFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FieldsListFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FilesFragment
import com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents.FoldersFragment
import com.pridevan.merchant.R
import com.pridevan.merchant.support.StandInTest
import com.pridevan.merchant.support.signIn
import com.pridevan.merchant.support.texts
import com.pridevan.merchant.support.waitFor
import merchantstub.arr
import merchantstub.bool
import merchantstub.long
import merchantstub.obj
import merchantstub.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class DocumentsTest : StandInTest() {

    /**
     * The recorded request lines are matched whole, so the string must be exactly the method and
     * path the app sends.
     */
    private fun sent(request: String) = server.requests.count { it == request }

    @Test
    fun `the drawer's Documents lists the merchant's folders and creates one`() {
        val folders = signIn().openFolders()
        // Each folder tile shows only its name, so flattening the rows gives the folder names in
        // grid order.
        assertEquals(listOf("Invoices", "Contracts", "Licences"), folders.mRecyclerView.rows().flatten())

        folders.mAddFolderFab.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val name = dialog.findViewById<EditText>(R.id.edit_create_category_folder_name)
        val submit = dialog.findViewById<Button>(R.id.button_category_folder_submit)
        // A submit with an empty name shows the field error and sends no request.
        submit.performClick()
        assertEquals("Enter Folder Name", name.error?.toString())
        assertEquals(0, sent("POST /api/v1/document-folder"))

        name.setText("Warranties")
        submit.performClick()
        // The new folder is added to the end of the grid, and the dialog closes after it is
        // created.
        folders.mRecyclerView.waitRow("Warranties")
        assertTrue(toasted("Folder Created"))
        assertFalse(dialog.isShowing)
        assertEquals(listOf("Invoices", "Contracts", "Licences", "Warranties"), folders.mRecyclerView.rows().flatten())
    }

    @Test
    fun `scrolling to the end of a two-page folder list, also while page 2 loads, shows each folder once and keeps its place`() {
        // These nineteen folders and the three seeded ones make 22, more than one page, so
        // pageThrough sees exactly one further folder request.
        for (n in 4..22) server.store.insert("document_folders", JsonObject().apply { addProperty("merchant_id", 1); addProperty("name", "Folder $n") })
        val folders = signIn().openFolders()
        val list = folders.mRecyclerView
        // The progress layout stays visible while a page is loading. pageThrough uses this to know
        // when a page has come.
        list.pageThrough(22, { sent("GET /api/v1/merchant/document-folder") }) { folders.mProgressLayout.visibility != View.GONE }
        // The second page follows the first in insert order, and no folder appears twice.
        assertEquals(listOf("Invoices", "Contracts", "Licences") + (4..22).map { "Folder $it" }, list.rows().flatten())
    }

    @Test
    fun `a folder's two pages of documents and of fields each load once, keep the list's place and stop at the last page`() {
        // With the two seeded documents in folder 1, these twenty make 22. Each row needs
        // createdAt and a fields array.
        for (n in 3..22) server.store.insert("documents", JsonObject().apply {
            addProperty("merchant_document_folder_id", 1); addProperty("name", "Bill $n"); addProperty("createdAt", "2024-04-01 10:00:00"); add("fields", JsonArray())
        })
        // With the ten seeded fields, these fifteen make 25. value holds is_required and the
        // options as JSON, as the app reads them.
        for (n in 1..15) server.store.insert("document_folder_fields", JsonObject().apply {
            addProperty("merchant_document_folder_id", 1); addProperty("name", "Extra $n"); addProperty("type", "Text"); addProperty("is_active", true)
            add("value", JsonParser.parseString("""{"is_required": false, "options": []}"""))
        })
        val home = signIn()
        val documents = home.openFolder("Invoices")
        // The first page is awaited before paging, so the count pageThrough starts from already
        // includes the first load.
        documents.mRecyclerView.waitRow("March rent")
        documents.mRecyclerView.pageThrough(22, { sent("GET /api/v1/merchant/document") }) { documents.mProgressLayout.visibility != View.GONE }
        // The first text of a row is the document name. The second is its date.
        assertEquals(listOf("March rent", "Electricity bill") + (3..22).map { "Bill $it" }, documents.mRecyclerView.rows().map { it.first() })
        assertEquals(View.GONE, documents.mNoDocumentsLayout.visibility)

        documents.mToolbar.menu.performIdentifierAction(R.id.action_document_fields, 0)
        val fields = home.waitScreen<FieldsListFragment>()
        fields.mRecyclerView.waitRow("Vendor")
        fields.mRecyclerView.pageThrough(25, { sent("GET /api/v1/merchant/document-folder-field") }) { fields.mProgressLayout.visibility != View.GONE }
        assertEquals(View.GONE, fields.mNoFieldsLayout.visibility)
    }

    /**
     * Every failed request on these screens shows this one toast.
     */
    private val wrong = "Something went wrong!! Please try again later"

    /** Waits until `shown` holds after a failed request, and checks the screen said so. */
    private fun saysFailed(what: String, shown: () -> Boolean) {
        waitFor(what, shown)
        assertTrue(toasted(wrong))
        ShadowToast.reset()
    }

    @Test
    fun `the folder grid and the new folder dialog say when the server fails, and work again after`() {
        // The failure is set before signing in, so the grid's very first load fails and the
        // progress must still hide.
        server.failing["GET /api/v1/merchant/document-folder"] = 500
        val home = signIn()
        home.mNavView.menu.performIdentifierAction(R.id.nav_documents, 0)
        val folders = home.waitScreen<FoldersFragment>()
        saysFailed("the folders' failure") { folders.mProgressLayout.visibility == View.GONE }
        server.failing.clear()
        // onRefresh reloads straight away, with no swipe needed.
        folders.onRefresh()
        folders.mRecyclerView.waitRow("Invoices")

        server.failing["POST /api/v1/document-folder"] = 500
        folders.mAddFolderFab.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edit_create_category_folder_name).setText("Warranties")
        val submit = dialog.findViewById<Button>(R.id.button_category_folder_submit)
        submit.performClick()
        // After a failed create, the dialog shows its form again with the progress hidden, so the
        // same submit button can retry.
        saysFailed("the new folder's failure") { dialog.findViewById<View>(R.id.create_dialog_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.progress_category_folder_create).visibility)
        // Laid out anew, the grid still lists the folders.
        folders.mRecyclerView.requestLayout()
        assertEquals(listOf("Invoices", "Contracts", "Licences"), folders.mRecyclerView.rows().flatten())
        server.failing.clear()
        submit.performClick()
        folders.mRecyclerView.waitRow("Warranties")
    }

    @Test
    fun `the documents, fields, field dialog and new document screens say when the server fails, and work again after`() {
        val home = signIn()
        val folders = home.openFolders()
        // The failure is set only after the folders have loaded, so only the document list fails.
        server.failing["GET /api/v1/merchant/document"] = 500
        folders.mRecyclerView.row("Invoices").findViewById<View>(R.id.folder_click).performClick()
        val documents = home.waitScreen<DocumentFragment>()
        documents.onRefresh()
        // Both the swipe spinner and the progress layout must stop after the failure.
        saysFailed("the documents' failure") { !documents.mSwipeRefreshLayout.isRefreshing && documents.mProgressLayout.visibility == View.GONE }
        server.failing.clear()
        documents.onRefresh()
        documents.mRecyclerView.waitRow("March rent")

        server.failing["GET /api/v1/merchant/document-folder-field"] = 500
        documents.mToolbar.menu.performIdentifierAction(R.id.action_document_fields, 0)
        val fields = home.waitScreen<FieldsListFragment>()
        fields.onRefresh()
        saysFailed("the fields' failure") { !fields.mSwipeRefreshLayout.isRefreshing && fields.mProgressLayout.visibility == View.GONE }
        server.failing.clear()
        fields.onRefresh()
        fields.mRecyclerView.waitRow("Category")

        // Editing a field with options: the dialog's option list shown is told of an added option.
        server.failing["PATCH /api/v1/document-folder-field"] = 500
        fields.mRecyclerView.row("Category").findViewById<View>(R.id.image_item_value_edit).performClick()
        DialogViews(ShadowDialog.getLatestDialog()).apply {
            var shown = false
            // onChanged is reached only by notifyDataSetChanged. A notifyItemInserted call would
            // go to onItemRangeInserted and leave shown false.
            dialog.findViewById<RecyclerView>(R.id.recycler_item_list_value).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() { shown = true }
            })
            option.setText("Travel")
            addOption.performClick()
            assertTrue("the option list shown was not told of the new option", shown)
            save.performClick()
            saysFailed("the edit's failure") { dialog.findViewById<View>(R.id.dialog_fields_relative).visibility == View.VISIBLE }
            // A failed edit leaves the dialog open, so it is closed by hand.
            dialog.dismiss()
        }
        server.failing["POST /api/v1/document-folder-field"] = 500
        fields.mAddFieldsFab.performClick()
        DialogViews(ShadowDialog.getLatestDialog()).apply {
            label.setText("Size")
            // A type is required before save sends anything.
            type.pick("Text")
            save.performClick()
            saysFailed("the new field's failure") { dialog.findViewById<View>(R.id.dialog_fields_relative).visibility == View.VISIBLE }
            server.failing.clear()
            // With the failure cleared, the same dialog sends again and the field is created.
            save.performClick()
        }
        fields.mRecyclerView.waitRow("Size")

        // The fields failure is set before the new document form opens, so the form's own field
        // load fails.
        server.failing["GET /api/v1/merchant/document-folder-field"] = 500
        fields.mToolbar.back()
        home.waitScreen<DocumentFragment>().mAddDocumentFab.performClick()
        val form = home.waitScreen<CreateDocumentFragment>()
        // The form hides its progress even though its fields never came.
        saysFailed("the form's failure") { form.mDocumentCreateProgressbar.visibility == View.GONE }
    }

    @Test
    fun `a new document form attached without the caller setting its context, as when the system makes it again, shows its fields`() {
        val home = signIn()
        // folderId is set without the caller's usual setup, and the fragment is attached with a
        // plain replace. The form must therefore find its context on its own.
        val form = CreateDocumentFragment().apply { folderId = 1 }
        home.fragmentManager.beginTransaction().replace(R.id.frame, form).commit()
        waitFor("the form") { form.view != null && form.mDocumentCreateProgressbar.visibility == View.GONE }
        // Vendor is one of folder 1's fields, so seeing it proves the fields loaded.
        assertTrue("Vendor" in texts(form.mDocumentCreateRootElement))
    }

    @Test
    fun `a folder lists its documents, a document opens its files, and back returns to the list`() {
        val home = signIn()
        val documents = home.openFolder("Invoices")
        assertEquals("Invoices", documents.mToolbar.title)
        documents.mRecyclerView.waitRow("March rent")
        // The date shows exactly as stored, with no reformatting.
        assertEquals(listOf(listOf("March rent", "2024-03-01 10:00:00"), listOf("Electricity bill", "2024-03-05 18:20:00")),
            documents.mRecyclerView.rows())

        documents.mRecyclerView.row("March rent").findViewById<View>(R.id.document_view).performClick()
        val files = home.waitScreen<FilesFragment>()
        assertEquals("March rent", files.mToolbar.title)
        // Back from the files screen returns to the folder's list, which still has its documents.
        files.mToolbar.back()
        home.waitScreen<DocumentFragment>().mRecyclerView.waitRow("Electricity bill")
    }

    @Test
    fun `fields of every type are created with options and required flag, and edited`() {
        val home = signIn()
        home.openFolder("Invoices").mToolbar.menu.performIdentifierAction(R.id.action_document_fields, 0)
        val fields = home.waitScreen<FieldsListFragment>()
        fields.mRecyclerView.waitRow("Vendor")
        // Invoices is seeded with ten fields, so the first page shows all ten.
        assertEquals(10, fields.mRecyclerView.rows().size)
        assertEquals(listOf("Category", "Dropdown", "ValueRentUtilitiesSupplies"), texts(fields.mRecyclerView.row("Category")))

        // Passing null opens the add dialog. A row's text opens that row's edit dialog.
        fun open(row: String?): DialogViews {
            if (row == null) fields.mAddFieldsFab.performClick()
            else fields.mRecyclerView.row(row).findViewById<View>(R.id.image_item_value_edit).performClick()
            return DialogViews(ShadowDialog.getLatestDialog())
        }

        // The dialog's rules: a label, a type, and no empty option.
        open(null).apply {
            // The checks come in this order: first the label, whose error text reads as shown,
            // then a type toast, and then options once the type takes them.
            save.performClick()
            assertEquals("Enter Filed Name", label.error?.toString())
            label.setText("Size")
            save.performClick()
            assertTrue(toasted("Select Field"))
            type.pick("Dropdown")
            // Choosing Dropdown reveals the option entry area.
            assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.linear_add_option).visibility)
            addOption.performClick()
            assertEquals("Enter Options", option.error?.toString())
            dialog.dismiss()
        }
        // None of the rejected saves reached the server.
        assertEquals(0, sent("POST /api/v1/document-folder-field"))

        // These are the ten field types. Only the three choice types take options.
        val types = listOf("Text", "Number", "Paragraph", "Multiple Choice", "Checkbox", "Dropdown", "Date", "DateTime", "Url", "Email")
        val choices = listOf("Multiple Choice", "Checkbox", "Dropdown")
        for (name in types) {
            open(null).apply {
                label.setText("New $name")
                type.pick(name)
                if (name in choices) for (text in listOf("One", "Two")) { option.setText(text); addOption.performClick() }
                // Only the Number field is created as required, so the is_required check below has
                // one expected name.
                required.isChecked = name == "Number"
                save.performClick()
            }
            // Each field is awaited before the next is made, so the store holds them in the order
            // of types.
            fields.mRecyclerView.waitRow("New $name")
        }
        assertTrue(toasted("Field Created"))
        // The "New " prefix picks out only the fields created here, not the seeded ones.
        val created = server.store.all("document_folder_fields").filter { it.str("name")!!.startsWith("New ") }
        assertEquals(types, created.map { it.str("type") })
        // Options are stored as a JSON array, and an empty array for types without choices.
        assertEquals(types.map { if (it in choices) """["One","Two"]""" else "[]" }, created.map { it.obj("value")!!.arr("options").toString() })
        assertEquals(listOf("New Number"), created.filter { it.obj("value")!!.bool("is_required") }.map { it.str("name") })

        open("Category").apply {
            assertEquals("Category", label.text.toString())
            assertEquals("Dropdown", type.text.toString())
            assertTrue(required.isChecked)
            label.setText("Expense Type")
            required.isChecked = false
            option.setText("Travel")
            addOption.performClick()
            save.performClick()
        }
        fields.mRecyclerView.waitRow("Expense Type")
        // 551 is the seeded Category field. The same id appears as a view id in the form below.
        // The edit keeps the id.
        val edited = server.store.byId("document_folder_fields", 551)!!
        assertEquals("Expense Type", edited.str("name"))
        // The added option goes after the three existing ones, and is_required is stored as false.
        assertEquals("""{"is_required":false,"options":["Rent","Utilities","Supplies","Travel"]}""", edited.obj("value").toString())
    }

    private class DialogViews(val dialog: android.app.Dialog) {
        val label: EditText = dialog.findViewById(R.id.edit_question_label)
        val type: AutoCompleteTextView = dialog.findViewById(R.id.spinner_question_type)
        val option: EditText = dialog.findViewById(R.id.edit_optionlist)
        val addOption: Button = dialog.findViewById(R.id.button_option_add)
        val required: CheckBox = dialog.findViewById(R.id.checkbox_required_field)
        val save: Button = dialog.findViewById(R.id.button_folder_field_add_submit)
    }

    @Test
    fun `a document is created from the folder's active fields, after its name and required fields are filled`() {
        val home = signIn()
        home.openFolder("Invoices").mAddDocumentFab.performClick()
        val form = home.waitScreen<CreateDocumentFragment>()
        waitFor("the form") { form.mDocumentCreateProgressbar.visibility == View.GONE }
        val root = form.mDocumentCreateRootElement
        // Folder 1's active fields all appear as labels. Old Reference is inactive and must not
        // appear.
        val labels = listOf("Vendor", "Amount", "Notes", "Website", "Contact Email", "Category", "Payment Mode", "Tags", "Invoice Date", "Received At")
        assertTrue(texts(root).containsAll(labels))
        assertFalse("Old Reference" in texts(root))

        form.mCreateDocumentButton.performClick()
        // The document name is checked first. The per-field checks come only on the next tap.
        assertEquals("Document Name Cannot Be Empty", form.mDocumentNameEdit.error?.toString())
        form.mDocumentNameEdit.setText("April rent")
        form.mCreateDocumentButton.performClick()
        fun edit(id: Int) = root.findViewById<EditText>(id)
        // Each input's view id is its field id. Vendor, Amount and Invoice Date are required, so
        // an empty one gets this error.
        for ((id, name) in listOf(501 to "Vendor", 511 to "Amount", 581 to "Invoice Date")) {
            assertEquals("$name cannot be empty", edit(id).error?.toString())
        }
        // Notes (521) is optional and gets no error.
        assertEquals(null, edit(521).error)
        // A required choice field shows no field error. It is reported by a toast.
        assertTrue(toasted("Select Any One Option in Category"))
        assertTrue(toasted("Select Any One Option in Payment Mode"))
        // Nothing is sent while any required field is empty.
        assertEquals(0, sent("POST /api/v1/document"))

        edit(501).setText("Lakshmi Estates")
        edit(511).setText("45000")
        edit(521).setText("Second floor")
        edit(531).setText("https://lakshmi.example")
        edit(541).setText("accounts@lakshmi.example")
        root.findViewById<AutoCompleteTextView>(551).pick("Utilities")
        root.all(RadioButton::class.java).first { it.text == "Card" }.performClick()
        // Every checkbox except Recurring is ticked, leaving Urgent and Disputed, which are stored
        // as "[Urgent, Disputed]".
        root.all(CheckBox::class.java).filter { it.text != "Recurring" }.forEach { it.performClick() }
        // DatePickerDialog months count from zero, so (2024, 3, 9) is 9 April. The form sends it
        // unpadded as "2024-4-9".
        edit(581).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 3, 9); getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }
        // The DateTime field opens a date picker and then a time picker. 10 April at 14:05 is sent
        // as "2024-4-10T14:5", with the minute unpadded.
        edit(591).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 3, 10); getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 5); getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }
        form.mCreateDocumentButton.performClick()

        // After a successful create, the form returns to the folder's list, which shows the new
        // document.
        home.waitScreen<DocumentFragment>().mRecyclerView.waitRow("April rent")
        assertTrue(toasted("Document Created Successfully"))
        val document = server.store.all("documents").single { it.str("name") == "April rent" }
        // The document is filed under Invoices, folder 1.
        assertEquals(1L, document.long("merchant_document_folder_id"))
        assertEquals(
            mapOf(501L to "Lakshmi Estates", 511L to "45000", 521L to "Second floor", 531L to "https://lakshmi.example",
                541L to "accounts@lakshmi.example", 551L to "Utilities", 561L to "Card", 571L to "[Urgent, Disputed]",
                581L to "2024-4-9", 591L to "2024-4-10T14:5"),
            document.arr("fields").map { it.asJsonObject }.associate { it.long("merchant_document_folder_field_id") to it.str("value") })
    }

    @Test
    fun `a form of fields with consecutive ids sends every value, skips a blank optional choice and asks for each required one`() {
        // Added one after another, the fields get the ids 612 to 617.
        JsonParser.parseString("""[
            {"name": "Counted", "type": "Checkbox", "value": {"is_required": false, "options": ["Oil", "Sugar", "Rice"]}},
            {"name": "Count Date", "type": "Date", "value": {"is_required": true, "options": []}},
            {"name": "Shift", "type": "Multiple Choice", "value": {"is_required": false, "options": ["Day", "Night"]}},
            {"name": "Counter", "type": "Text", "value": {"is_required": false, "options": []}},
            {"name": "Store", "type": "Multiple Choice", "value": {"is_required": true, "options": ["Front", "Back"]}},
            {"name": "Unit", "type": "Multiple Choice", "value": {"is_required": true, "options": ["Kg", "Box"]}}]""").asJsonArray.forEach {
            // These fields belong to folder 3, Licences. Inserted in this order, they take the
            // consecutive ids 612 to 617.
            server.store.insert("document_folder_fields", it.asJsonObject.apply { addProperty("merchant_document_folder_id", 3); addProperty("is_active", true) })
        }
        val home = signIn()
        home.openFolder("Licences").mAddDocumentFab.performClick()
        val form = home.waitScreen<CreateDocumentFragment>()
        waitFor("the form") { form.mDocumentCreateProgressbar.visibility == View.GONE }
        val root = form.mDocumentCreateRootElement
        form.mDocumentNameEdit.setText("June count")
        // Oil is left unticked, so Counted stores "[Sugar, Rice]".
        root.all(CheckBox::class.java).filter { it.text != "Oil" }.forEach { it.performClick() }
        // The form's only text inputs are Count Date and then Counter, in field order.
        val (date, counter) = root.all(EditText::class.java)
        // Month 5 is June, so 30 June is sent as "2024-6-30".
        date.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2024, 5, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle() }
        counter.setText("Asha")
        // Store gets Front, but the required Unit is left blank, so the save is refused with a
        // toast and nothing is sent.
        root.all(RadioButton::class.java).first { it.text == "Front" }.performClick()
        form.mCreateDocumentButton.performClick()
        assertTrue(toasted("Select Any One Option in Unit"))
        assertEquals(0, sent("POST /api/v1/document"))

        root.all(RadioButton::class.java).first { it.text == "Kg" }.performClick()
        form.mCreateDocumentButton.performClick()
        home.waitScreen<DocumentFragment>().mRecyclerView.waitRow("June count")
        val document = server.store.all("documents").single { it.str("name") == "June count" }
        // Shift (614) is optional and was left blank, so it has no entry. Every other field is
        // keyed by its own consecutive id.
        assertEquals(mapOf(612L to "[Sugar, Rice]", 613L to "2024-6-30", 615L to "Asha", 616L to "Front", 617L to "Kg"),
            document.arr("fields").map { it.asJsonObject }.associate { it.long("merchant_document_folder_field_id") to it.str("value") })
    }
}
