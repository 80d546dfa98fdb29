/*
 * Each class adapts one document endpoint's Retrofit result to the caller's interface by giving
 * Relay three lambdas: one for the successful response, one for any other response and one for the
 * Throwable. Most lambdas pass the Response through unchanged, so the caller decides what its body
 * means.
 */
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

/*
 * Retrofit callback adapters (see Relay) for document folders, fields, documents and files: success,
 * failed. Only the interfaces that accept a null Response hear about a call that never got a
 * response; the rest print it.
 */

class GetFoldersCallback(c: GetFoldersInterface) :
    Relay<CategoryFolderResponse>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class GetDocumentsCallback(c: GetDocumentsInterface) :
    Relay<GetDocumentsResponse>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class CreateDocFolderCallback(c: CreateFolderInterface) :
    Relay<CreateFolderResponse>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

/**
 * The third lambda drops the Throwable and calls failed(null). A GetFilesInterface such as
 * GetFilesCallback, whose failed ignores its argument, therefore still hides its refresh and
 * progress views when no response arrives.
 */
class GetFilesFromDocumentCallback(c: GetFilesInterface) : Relay<GetFilesResponse>({ c.success(it) }, { c.failed(it) }, { c.failed(null) })

/**
 * Typed as a raw ResponseBody, so callers read the upload's reply themselves.
 */
class UploadFilesSelectedCallback(c: UploadSelectedFileInterface) :
    Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class GetDocumentFieldsCallback(c: GetFieldsInterface) :
    Relay<GetFieldResponse>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class CreateDocumentCallback(c: CreateDocInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

/**
 * Creating and editing fields share CreateFieldInterface, so one handler type serves both replies.
 */
class CreateFieldsCallback(c: CreateFieldInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class EditFolderFieldsCallback(c: CreateFieldInterface) :
    Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class GetFileUrlCallback(c: GetFileUrlInterface) :
    Relay<GetFileUrlResponse>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

/**
 * As with file listing, a delete that gets no response reaches failed with null, and
 * DeleteFileCallback.failed does nothing with it.
 */
class DeleteDocumentFileCallback(c: DeleteFileInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.failed(null) })
