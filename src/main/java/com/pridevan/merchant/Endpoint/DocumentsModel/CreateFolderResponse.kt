package com.pridevan.merchant.Endpoint.DocumentsModel

/**
 * Only the status of the folder create is used, so no body field is read.
 */
class CreateFolderResponse
