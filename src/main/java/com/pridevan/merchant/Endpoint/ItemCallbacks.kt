/*
 * Wraps each item, variation, inventory, category, discount, tax and batch endpoint's result for
 * its caller interface. Each class gives Relay a success lambda, a lambda for other responses and
 * a lambda for a Throwable. The interfaces differ in which method takes which case, so each class
 * body is the mapping to check before an interface changes.
 */
package com.pridevan.merchant.Endpoint

import com.pridevan.merchant.Adapter.Interface.BatchesInterface
import com.pridevan.merchant.Endpoint.ApiModel.BatchReportModel
import com.pridevan.merchant.Endpoint.ApiModel.ItemsModel
import com.pridevan.merchant.Endpoint.ApiModel.TaxModel
import com.pridevan.merchant.Endpoint.Interface.AddItemInterface
import com.pridevan.merchant.Endpoint.Interface.AdjustStockInterface
import com.pridevan.merchant.Endpoint.Interface.BatchReportInterface
import com.pridevan.merchant.Endpoint.Interface.CategoryInterface
import com.pridevan.merchant.Endpoint.Interface.CreateInterface
import com.pridevan.merchant.Endpoint.Interface.DeleteDataInterface
import com.pridevan.merchant.Endpoint.Interface.DeleteInterface
import com.pridevan.merchant.Endpoint.Interface.DiscountInterface
import com.pridevan.merchant.Endpoint.Interface.GetDataInterface
import com.pridevan.merchant.Endpoint.Interface.GetInventoryInterface
import com.pridevan.merchant.Endpoint.Interface.GetVariationInterface
import com.pridevan.merchant.Endpoint.Interface.ImageUploadInterface
import com.pridevan.merchant.Endpoint.Interface.InventoryInterface
import com.pridevan.merchant.Endpoint.Interface.SearchByIdInterface
import com.pridevan.merchant.Endpoint.Interface.SearchByNameInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateDataInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateInventoryInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateItemInterface
import com.pridevan.merchant.Endpoint.Interface.UpdateVariationInterface
import com.pridevan.merchant.Endpoint.Interface.VariationInterface
import com.pridevan.merchant.Interface.TaxInterface
import com.pridevan.merchant.Model.BatchModel
import okhttp3.ResponseBody
import retrofit2.Response

/*
 * Retrofit callback adapters (see Relay) for items, variations, inventory, categories, discounts,
 * taxes and batches: success, then the method the caller's interface names for any other response,
 * then its Throwable (or no-argument) method, or a printed trace where it has none.
 */

class SearchByNameCallback(c: SearchByNameInterface) : Relay<ItemsModel>({ c.success(it) }, { c.failed(it) }, { c.error() })

/**
 * Both non-success paths drop their argument, because failed() and error() take nothing; the
 * caller never sees the status or the exception.
 */
class GetMerchantCategoriesCallback(c: CategoryInterface) : Relay<ResponseBody>({ c.categories(it) }, { c.failed() }, { c.error() })

class AddMerchantItemCallback(c: AddItemInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class UpdateMerchantItemCallback(c: UpdateItemInterface) :
    Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

/**
 * Here a non-success response goes to error, not failed, and the Throwable is only printed.
 */
class CreateVariationCallback(c: VariationInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, Throwable::printStackTrace)

class UpdateVariationCallback(c: UpdateVariationInterface) :
    Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

/**
 * TaxModel arrives already parsed, and a call that throws reaches error() without its Throwable.
 */
class GetTaxesCallback(c: TaxInterface) : Relay<TaxModel>({ c.success(it) }, { c.failed(it) }, { c.error() })

class GetDiscountCallback(c: DiscountInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error() })

class CreateInventoryCallback(c: InventoryInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class GetItemCallback(c: SearchByIdInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class GetVariationCallback(c: GetVariationInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

/**
 * Barcode search reuses GetVariationInterface, so its handler receives barcode replies through the
 * same methods as a variation fetch.
 */
class SearchByBarcodeCallback(c: GetVariationInterface) :
    Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class GetInventoryCallback(c: GetInventoryInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class UpdateInventoryCallback(c: UpdateInventoryInterface) :
    Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

class DeleteVariationCallback(c: DeleteInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

/**
 * Shares its name with com.pridevan.merchant.Activity.DeleteItemCallback, which implements
 * DeleteInterface; the import decides which one a file uses.
 */
class DeleteItemCallback(c: DeleteInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, Throwable::printStackTrace)

/**
 * error receives the Throwable itself, unlike the adapters that only print it.
 */
class UploadImageCallback(c: ImageUploadInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it) })

/**
 * Only the Throwable's message reaches the caller, and it can be null, as for an exception built
 * without a message.
 */
class AdjustStockCallback(c: AdjustStockInterface) : Relay<ResponseBody>({ c.success(it) }, { c.failed(it) }, { c.error(it.message) })

/**
 * CreateInterface reverses the names used above: error takes the non-success Response and failed
 * takes the Throwable.
 */
class CreateCategoryCallback(c: CreateInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

class CreateDiscountCallback(c: CreateInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

class CreateTaxCallback(c: CreateInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

/**
 * UpdateDataInterface follows the same reversed naming as CreateInterface.
 */
class UpdateTaxCallback(c: UpdateDataInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

class UpdateDiscountCallback(c: UpdateDataInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

class UpdateCategoryCallback(c: UpdateDataInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

/**
 * DeleteDataInterface is reversed too, and ActivateDiscountTaxCallback reuses it, so one handler
 * type serves both deletes and activations.
 */
class DeleteCategoryCallback(c: DeleteDataInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

class ActivateDiscountTaxCallback(c: DeleteDataInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

/**
 * GetDataInterface is also reversed: error receives the non-success Response and failed the
 * Throwable.
 */
class GetCategoryByIDCallback(c: GetDataInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

class GetDiscountByIDCallback(c: GetDataInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

class GetTaxByIDCallback(c: GetDataInterface) : Relay<ResponseBody>({ c.success(it) }, { c.error(it) }, { c.failed(it) })

/**
 * Relay is typed with a nullable BatchModel while BatchesInterface takes Response<BatchModel>. The
 * casts change only the static type: generic arguments are erased, so nothing is checked at
 * runtime.
 */
@Suppress("UNCHECKED_CAST")
class GetBatchesCallback(c: BatchesInterface) : Relay<BatchModel?>(
    { c.success(it as Response<BatchModel>) }, { c.failed(it as Response<BatchModel>) }, { c.error(it) })

/**
 * Uses the same unchecked cast as GetBatchesCallback, here for BatchReportModel.
 */
@Suppress("UNCHECKED_CAST")
class GetItemBatchReportCallback(c: BatchReportInterface) : Relay<BatchReportModel?>(
    { c.success(it as Response<BatchReportModel>) }, { c.failed(it as Response<BatchReportModel>) }, { c.error(it) })
