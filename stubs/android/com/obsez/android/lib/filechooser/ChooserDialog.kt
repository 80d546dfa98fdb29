// A small working replacement of the third-party library ChooserDialog (file chooser), written
// for this app: only the members it calls. A dialog listing one folder's subfolders and the files
// whose names match the regex; tapping a folder opens it, tapping a file hands it to the listener.
package com.obsez.android.lib.filechooser

import android.app.AlertDialog
import android.content.Context
import android.os.Environment
import android.widget.ArrayAdapter
import android.widget.ListView
import java.io.File

class ChooserDialog {

    private lateinit var mContext: Context
    private lateinit var mDialog: AlertDialog
    private lateinit var mAdapter: ArrayAdapter<String>
    private var mDirOnly = false
    private var mAllowHidden = false
    private var mRegex: Regex? = null
    private var mListener: ((String, File?) -> Unit)? = null
    private var mDir: File = Environment.getExternalStorageDirectory()
    private var mEntries: List<File> = emptyList()

    fun with(context: Context): ChooserDialog {
        mContext = context
        return this
    }

    /** Lists only folders when dirOnly, names starting with "." only when allowHidden, and files whose name matches regex. */
    fun withFilterRegex(dirOnly: Boolean, allowHidden: Boolean, regex: String): ChooserDialog {
        mDirOnly = dirOnly
        mAllowHidden = allowHidden
        mRegex = Regex(regex)
        return this
    }

    fun withChosenListener(listener: (path: String, pathFile: File?) -> Unit): ChooserDialog {
        mListener = listener
        return this
    }

    fun build(): ChooserDialog {
        mAdapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_1, ArrayList<String>())
        val listView = ListView(mContext)
        listView.adapter = mAdapter
        listView.setOnItemClickListener { _, _, position, _ -> open(mEntries[position]) }
        val builder = AlertDialog.Builder(mContext).setView(listView).setNegativeButton(android.R.string.cancel, null)
        // With folders only, the folder being shown is the one chosen.
        if (mDirOnly) builder.setPositiveButton(android.R.string.ok) { _, _ -> mListener?.invoke(mDir.absolutePath, mDir) }
        mDialog = builder.create()
        showDir(mDir)
        return this
    }

    fun show(): ChooserDialog {
        mDialog.show()
        return this
    }

    private fun open(file: File) {
        if (file.isDirectory) {
            showDir(file)
        } else {
            mDialog.dismiss()
            mListener?.invoke(file.absolutePath, file)
        }
    }

    /** Shows dir: ".." for its parent first, then its folders, then its matching files, each by name. */
    private fun showDir(dir: File) {
        mDir = dir
        val parent = dir.parentFile
        val children = (dir.listFiles() ?: emptyArray())
            .filter { mAllowHidden || !it.name.startsWith(".") }
            .filter { it.isDirectory || (!mDirOnly && mRegex?.matches(it.name) != false) }
            .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
        mEntries = listOfNotNull(parent) + children
        mAdapter.clear()
        if (parent != null) mAdapter.add("..")
        mAdapter.addAll(children.map { if (it.isDirectory) it.name + "/" else it.name })
        mDialog.setTitle(dir.absolutePath)
    }
}
