package com.pridevan.merchant.Endpoint

import com.pridevan.merchant.Endpoint.DocumentInterface.CreateDocInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.CreateFieldInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.CreateFolderInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.DeleteFileInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetDocumentsInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFieldsInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFileUrlInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFilesInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.GetFoldersInterface
import com.pridevan.merchant.Endpoint.DocumentInterface.UploadSelectedFileInterface
import com.pridevan.merchant.Endpoint.DocumentsModel.CategoryFolderResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.CreateFolderResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.GetDocumentsResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFieldResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFileUrlResponse
import com.pridevan.merchant.Endpoint.DocumentsModel.GetFilesResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Retrofit callback adapters for document folders, fields, documents and files. A 2xx response goes
 * to success and any other response to failed. Only the interfaces that accept a null Response hear
 * about a call that never got a response.
 */

class GetFoldersCallback(private val callback: GetFoldersInterface) : Callback<CategoryFolderResponse> {
    override fun onResponse(call: Call<CategoryFolderResponse>, response: Response<CategoryFolderResponse>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<CategoryFolderResponse>, t: Throwable) {
        t.printStackTrace()
    }
}

class GetDocumentsCallback(private val callback: GetDocumentsInterface) : Callback<GetDocumentsResponse> {
    override fun onResponse(call: Call<GetDocumentsResponse>, response: Response<GetDocumentsResponse>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<GetDocumentsResponse>, t: Throwable) {
        t.printStackTrace()
    }
}

class CreateDocFolderCallback(private val callback: CreateFolderInterface) : Callback<CreateFolderResponse> {
    override fun onResponse(call: Call<CreateFolderResponse>, response: Response<CreateFolderResponse>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<CreateFolderResponse>, t: Throwable) {
        t.printStackTrace()
    }
}

class GetFilesFromDocumentCallback(private val callback: GetFilesInterface) : Callback<GetFilesResponse> {
    override fun onResponse(call: Call<GetFilesResponse>, response: Response<GetFilesResponse>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<GetFilesResponse>, t: Throwable) {
        callback.failed(null)
    }
}

class UploadFilesSelectedCallback(private val callback: UploadSelectedFileInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class GetDocumentFieldsCallback(private val callback: GetFieldsInterface) : Callback<GetFieldResponse> {
    override fun onResponse(call: Call<GetFieldResponse>, response: Response<GetFieldResponse>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<GetFieldResponse>, t: Throwable) {
        t.printStackTrace()
    }
}

class CreateDocmentCallback(private val callback: CreateDocInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class CreateFieldsCallback(private val callback: CreateFieldInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class EditFolderFieldsCallback(private val callback: CreateFieldInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        t.printStackTrace()
    }
}

class GetFileUrlCallback(private val callback: GetFileUrlInterface) : Callback<GetFileUrlResponse> {
    override fun onResponse(call: Call<GetFileUrlResponse>, response: Response<GetFileUrlResponse>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<GetFileUrlResponse>, t: Throwable) {
        t.printStackTrace()
    }
}

class DeleteDocumentFileCallback(private val callback: DeleteFileInterface) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) callback.success(response) else callback.failed(response)
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.failed(null)
    }
}
