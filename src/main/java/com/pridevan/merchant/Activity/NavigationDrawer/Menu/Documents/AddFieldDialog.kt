/*
 * Shows a dialog for creating a document folder field, or for editing one when existing field data
 * is passed in. addFields builds and shows the dialog, binds its views through initialization, and
 * pre-fills the form in edit mode. The type spinner decides whether the options panel is shown;
 * optionsEditData drives that panel and fills the shared optionsList. On save, the form is checked
 * and turned into a CreateFieldRequest, which goes to editFieldData or createFieldData. Their
 * success path closes the dialog and calls the caller's callback.
 */
package com.pridevan.merchant.Activity.NavigationDrawer.Menu.Documents

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pridevan.merchant.Activity.NavigationDrawer.HomeActivity
import com.pridevan.merchant.Adapter.DocumentsAdapter.FieldOptionsAdapter
import com.pridevan.merchant.Endpoint.Api
import com.pridevan.merchant.Endpoint.DocumentInterface.CreateFieldInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFieldRequest
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import com.pridevan.merchant.R
import com.weiwangcn.betterspinner.library.BetterSpinner

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * Takes the hosting activity, the target folder id, optional existing field data (null means
 * create, non-null means edit) and the callback run once the server accepts the field.
 */
class AddFieldDialog(
    var mContext: HomeActivity,
    var folderId:Int,
    var fieldData: GetFieldResponse.Data.DocumentFolderField?,
    var callback:FieldAddInterface
) {

    // initializing variables
    var fieldTypeList: ArrayList<String> = ArrayList()
    /**
     * One list is shared by the options adapter, the add-option button and the request built on
     * save, so the options the user sees are the ones sent.
     */
    var optionsList: ArrayList<String> = ArrayList()
    var api = Api()

    lateinit var mCancel: Button
    lateinit var mFieldType: BetterSpinner
    lateinit var mSave: Button
    lateinit var mOptionsLayout: LinearLayout
    lateinit var mOptionName: EditText
    lateinit var mAddOptionsButton: Button
    lateinit var mLayoutManager:LinearLayoutManager
    lateinit var mRecyclerView:RecyclerView
    lateinit var adapter: FieldOptionsAdapter
    lateinit var mFieldLabel:EditText
    lateinit var mRequired:CheckBox
    lateinit var mProgress:LinearLayout
    lateinit var mDialogLayout:RelativeLayout

    /**
     * Entry point: builds the dialog, pre-fills it in edit mode, wires the spinner and buttons,
     * then waits for the user; all server work starts from the save button.
     */
    fun addFields() {
        try {

            val dialog = Dialog(mContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_field)
            dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            dialog.show()

            // Every lateinit view field is assigned here, so nothing below may touch them before
            // this call.
            initialization(dialog)

            // setting data to field type dropdown
            fieldTypeList.add("Select Type")
            // The order matters: the spinner listener picks option types by index, with "Select
            // Type" at 0, so "Multiple Choice" is 4, "Checkbox" 5 and "Dropdown" 6.
            fieldTypeList.add("Text")
            fieldTypeList.add("Number")
            fieldTypeList.add("Paragraph")
            fieldTypeList.add("Multiple Choice")
            fieldTypeList.add("Checkbox")
            fieldTypeList.add("Dropdown")
            fieldTypeList.add("Date")
            fieldTypeList.add("DateTime")
            fieldTypeList.add("Url")
            fieldTypeList.add("Email")

            // editing existing data
            fieldData?.let {
                // Edit mode sets the spinner text directly, which does not fire its item-click
                // listener, so the options panel is opened below instead.
                mFieldLabel.setText(it.name.toString())
                mFieldType.setText(it.type.toString())
                it.value!!.apply {

                    // Failures here, such as a null value or flag, are caught by the outer try,
                    // which then skips the rest of the setup.
                    mRequired.isChecked = this.isRequired!!

                    try {
                        // The options panel opens in edit mode only when the stored field has at
                        // least one option; a null list is caught by the inner catch and the panel
                        // stays hidden.
                        if (this.options!!.size > 0) {
                            optionsList.clear()
                            for (option in this.options!!) {
                                optionsList.add(option)
                            }
                            optionsEditData()
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }


            }

            //adding data to spinner
            val adapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_1, fieldTypeList)
            // Picking any type clears optionsList, so switching from Checkbox to Dropdown starts
            // with no options, and a non-option type sends an empty list.
            mFieldType.setAdapter(adapter)
            mFieldType.onItemClickListener =
                AdapterView.OnItemClickListener { parent, view, position, id ->

                    // Multiple Choice, Checkbox and Dropdown take options
                    if (position == 4 || position == 5 || position == 6) {
                        // The panel is rebuilt over the now-empty list.
                        optionsList.clear()
                        optionsEditData()
                    } else {
                        optionsList.clear()
                        mOptionsLayout.visibility = View.GONE
                    }

                }

            //button cancel dialog clicking action
            mCancel.setOnClickListener { dialog.dismiss() }


            // for adding fields to the folder
            mSave.setOnClickListener {
                try {
                    val fieldLabel = mFieldLabel.text.toString()
                    val fieldType = mFieldType.text.toString()


                    // Checks run in order and stop at the first failure: an empty label marks the
                    // label field, and otherwise a blank or placeholder type shows a toast;
                    // nothing is sent in either case.
                    if (fieldLabel.length ==0) {
                        mFieldLabel.error = "Enter Filed Name"

                    } else if (fieldType.length ==0||fieldType == "Select Type") {
                        Toast.makeText(mContext, "Select Field", Toast.LENGTH_SHORT).show()

                    }  else {
                        // adding fields to server and notifying the caller

                        mDialogLayout.visibility = View.GONE
                        // The form is hidden and the progress view shown while the request runs; a
                        // failed response reverses this in the API callbacks.
                        mProgress.visibility = View.VISIBLE

                        // The options list is passed along, so for types without options it is the
                        // empty list left by the spinner listener.
                        val value = CreateFieldRequest.Value(mRequired.isChecked,optionsList)

                        val data = CreateFieldRequest(1,folderId,fieldLabel,fieldType,value)

                        fieldData?.let {
                            // The non-null id of the existing field selects the edit call; a null
                            // id throws and is caught below, leaving the progress view showing.
                            editFieldData(data,it.id!!,object :FieldCreatedInterface{
                                override fun success() {
                                    dialog.dismiss()
                                    callback.success()
                                    mProgress.visibility = View.GONE
                                }

                            })

                        }?: kotlin.run {
                            // Both paths share one success action: close the dialog, tell the
                            // caller, then hide the progress view.
                            createFieldData(data,object:FieldCreatedInterface{
                                override fun success() {
                                    dialog.dismiss()
                                    callback.success()
                                    mProgress.visibility = View.GONE
                                }

                            })
                        }

                    }



                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Editing a field with options has built the list's adapter already; keep that one.
            if (!this::adapter.isInitialized) this.adapter = FieldOptionsAdapter()


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // options data for above but editable
    private fun optionsEditData() {
        try {


            // Builds a new adapter and layout manager on each call, both bound to the same
            // optionsList, so the list's current contents are shown.
            mOptionsLayout.visibility = View.VISIBLE

            // The selection callback is left empty, so tapping an option does nothing here.
            adapter = FieldOptionsAdapter(mContext, optionsList, object :SelectFieldInterface{
                override fun selected(position: Int) {

                }

            })

            mLayoutManager = LinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false)
            mRecyclerView.layoutManager  = mLayoutManager
            mRecyclerView.adapter = adapter
            adapter.notifyDataSetChanged()

            // adding the typed option to the list
            mAddOptionsButton.setOnClickListener {
                // An empty input only sets an error; otherwise the text is added to the end of the
                // list, the list is refreshed and the input is cleared for the next option.
                if (mOptionName.text.isNotEmpty()) {

                    optionsList.add(mOptionName.text.toString())
                    adapter.notifyDataSetChanged()
                    mOptionName.setText("")

                } else {
                    mOptionName.error = "Enter Options"
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    // initialization and find by id function

    private fun initialization(dialog: Dialog) {

        // Each id must exist in dialog_field; a missing one leaves a null in a non-null field and
        // fails on first use.
        mFieldLabel = dialog.findViewById(R.id.edit_question_label)
        mFieldType = dialog.findViewById(R.id.spinner_question_type)
        mOptionsLayout = dialog.findViewById(R.id.linear_add_option)
        mOptionName = dialog.findViewById(R.id.edit_optionlist)
        mAddOptionsButton = dialog.findViewById(R.id.button_option_add)
        mRecyclerView = dialog.findViewById(R.id.recycler_item_list_value)
        mRequired = dialog.findViewById(R.id.checkbox_required_field)
        mCancel = dialog.findViewById(R.id.button_folder_field_add_cancel)
        mSave = dialog.findViewById(R.id.button_folder_field_add_submit)
        mProgress = dialog.findViewById(R.id.progress_folder_field_create)
        mDialogLayout = dialog.findViewById(R.id.dialog_fields_relative)
    }

    // creating field data if not already exists
    fun createFieldData(request:CreateFieldRequest,createdCallback:FieldCreatedInterface){
        // An exception thrown while starting the call is only logged and toasted; the progress
        // view stays and the form stays hidden.
        try {

            // createdCallback runs only on a success response; a failure shows the form again.
            api.createFields(mContext,request,object :CreateFieldInterface{
                override fun success(response: Response<ResponseBody>) {

                   createdCallback.success()
                    Toast.makeText(mContext, "Field Created", Toast.LENGTH_SHORT).show()

                }

                override fun failed(response: Response<ResponseBody>) {
                    // The form comes back so the user can correct it or try again.
                    mProgress.visibility = View.GONE
                    mDialogLayout.visibility = View.VISIBLE
                    Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
                }

            })

        }catch (e:Exception){
            e.printStackTrace()
            Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
        }
    }


    // editing field data
    fun editFieldData(request:CreateFieldRequest,fieldId:Int,editedCallback:FieldCreatedInterface){
        try {

            // Same flow as createFieldData, but the request is sent with the id of the field being
            // edited.
            api.editFolderFields(mContext,request,fieldId,object :CreateFieldInterface{
                override fun success(response: Response<ResponseBody>) {

                    editedCallback.success()
                    Toast.makeText(mContext, "Field Created", Toast.LENGTH_SHORT).show()

                }

                // On failure the form is shown again with the user's input still in place, so the
                // user can retry.
                override fun failed(response: Response<ResponseBody>) {
                    mProgress.visibility = View.GONE
                    mDialogLayout.visibility = View.VISIBLE
                    Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
                }

            })

        }catch (e:Exception){
            e.printStackTrace()
            Toast.makeText(mContext, "Something went wrong!! Please try again later", Toast.LENGTH_SHORT).show()
        }
    }


}
