/*
 * Declares, as a Retrofit service interface, the HTTP calls a client makes to a fuel-station back
 * end. The calls cover sign-in and session, daily fuel prices, meter and tank readings, fuel, oil
 * and CNG stock, expenses, petty cash and budgets, bank deposits, customer and creditor credit,
 * staff and salary, and site, pump and customer records. Retrofit builds the implementation at run
 * time. Each method maps its arguments to form fields, query parameters or multipart parts under a
 * path relative to the service base URL, and returns a Call that sends nothing until execute or
 * enqueue is invoked. Apart from the URL constants there is no shared state, and most calls carry
 * the session token as an ordinary argument on every request.
 */
package com.ixrilor.extras;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * A Call runs once: a second execute or enqueue on the same instance throws, so a retry must use
 * clone(). Every value is declared as a String, so numbers and dates must already be formatted the
 * way the server expects, and no method checks them on the client side.
 */
public interface ApiClient {
    public static final String BASE_URL = System.getProperty("ixrilor.base_url", "https://www.fuelstation.example/");
    /**
     * When this value is used as the Retrofit base URL, a path without a leading slash such as
     * "login" resolves beneath it, giving BASE_URL + api/service26/login. Retrofit accepts this
     * only because the value ends in '/'.
     */
    public static final String API_BASE_URL = BASE_URL + "api/service26/";
    /**
     * Points at the uploads folder under the site root, not under the service path, so file names
     * are joined to this prefix rather than to API_BASE_URL.
     */
    public static final String IMAGEURL = BASE_URL + "uploads/";


    @FormUrlEncoded
    @POST("login")
    Call<GenericClass> getLogin(@Field("email") String email, @Field("password") String password);

    /**
     * Sends no token; the request carries device id, device type, user id and type instead. All
     * four are plain Strings, so swapping two of them still compiles and sends each value under
     * the wrong key.
     */
    @FormUrlEncoded
    @POST("logout")
    Call<GenericClass> logoutCall(@Field("device_id") String deviceId,
                                  @Field("device_type") String deviceType,
                                  @Field("user_id") String user_id,
                                  @Field("type") String type);

    /**
     * Both the new and the old device id are sent, new first; because both are Strings, reversing
     * deviceId and oldDeviceId compiles without complaint and swaps the keys new_device_id and
     * old_device_id.
     */
    @FormUrlEncoded
    @POST("refreshtoken")
    Call<GenericClass> tokenRefreshCall(@Field("new_device_id") String deviceId,
                                        @Field("old_device_id") String oldDeviceId,
                                        @Field("device_type") String deviceType,
                                        @Field("user_id") String user_id,
                                        @Field("type") String type);

    /**
     * Sends only an email field and no token.
     */
    @FormUrlEncoded
    @POST("forget_password")
    Call<GenericClass> forgotPassword(@Field("email") String email);

    /**
     * This is the POST form version of the daily price lookup. The Java parameter is spelled
     * tocken, but the annotation decides the wire key, so the field goes out as token; this holds
     * for every tocken parameter below.
     */
    @FormUrlEncoded
    @POST("daily_price")
    Call<GenericClass> getDailyPrice(@Field("token") String tocken, @Field("date") String date);

    /**
     * Returns a raw ResponseBody instead of GenericClass, so no converter runs. The caller reads
     * and parses the body itself and must close it, or OkHttp cannot return the connection to its
     * pool. Token and date travel in the URL query string here, unlike getDailyPrice.
     */
    @GET("get_dily_price")
    Call<ResponseBody> getDailyPriceByDate(@Query("token") String tocken, @Query("date") String date);

    /**
     * The method name and the path differ: the request goes to get_pump_list with an id field.
     * When tracing a request, go by the annotation values, not the Java names.
     */
    @FormUrlEncoded
    @POST("get_pump_list")
    Call<GenericClass> salesReportDetail(@Field("token") String tocken, @Field("id") String id);

    /**
     * The Java parameter named type is sent under the key login_type.
     */
    @FormUrlEncoded
    @POST("all_list")
    Call<GenericClass> getAllData(@Field("token") String tocken, @Field("login_type") String type);

    /**
     * Token-only form; if the token is null Retrofit drops the field and the POST body is an empty
     * form.
     */
    @FormUrlEncoded
    @POST("user_list")
    Call<GenericClass> getUserList(@Field("token") String tocken);

    /**
     * Token-only form, posted to employee_wallet_list.
     */
    @FormUrlEncoded
    @POST("employee_wallet_list")
    Call<GenericClass> getWalletList(@Field("token") String tocken);

    /**
     * Token-only form, posted to petty_cash_member_list.
     */
    @FormUrlEncoded
    @POST("petty_cash_member_list")
    Call<GenericClass> getPettyCashMemberList(@Field("token") String tocken);

    /**
     * Company-wide counterpart of the member list that adds a location field next to the token.
     */
    @FormUrlEncoded
    @POST("petty_cash_member_list_company")
    Call<GenericClass> getMemberList(@Field("token") String tocken, @Field("location") String location);

    /**
     * The date range goes out as sdate and then edate. memberId and location are both Strings
     * placed side by side, so misordered arguments compile and post each value under the other
     * key.
     */
    @FormUrlEncoded
    @POST("petty_reportlist")
    Call<GenericClass> getPettyCashReport(@Field("token") String tocken,
                                          @Field("member_id") String memberId,
                                          @Field("location") String location,
                                          @Field("sdate") String sdate,
                                          @Field("edate") String edate);

    /**
     * Token-only form, posted to saving_member_member_list.
     */
    @FormUrlEncoded
    @POST("saving_member_member_list")
    Call<GenericClass> getSavingMemberList(@Field("token") String tocken);

    /**
     * Posts one member transaction. memberId goes out as memberid, and amount is sent exactly as
     * the caller formatted it, for example "150.5" arrives as that same text.
     */
    @FormUrlEncoded
    @POST("saving_member_transaction  ")
    Call<GenericClass> submitMemberTransaction(@Field("token") String tocken,
                                               @Field("date") String date,
                                               @Field("memberid") String memberId,
                                               @Field("remark") String remark,
                                               @Field("amount") String amount);

    /**
     * Ten positional String parameters: paymentType, chequeNum and bankName sit next to each
     * other, so a misplaced argument posts the wrong value under a valid key. Where no cheque
     * applies, passing null drops chequenumber from the form, while passing "" sends the key with
     * a blank value.
     */
    @FormUrlEncoded
    @POST("petty_cash_transaction")
    Call<GenericClass> cashInSubmitCall(@Field("token") String tocken,
                                        @Field("date") String date,
                                        @Field("memberid") String memberId,
                                        @Field("remark") String remark,
                                        @Field("type") String type,
                                        @Field("amount") String amount,
                                        @Field("paymenttype") String paymentType,
                                        @Field("chequenumber") String chequeNum,
                                        @Field("bank_name") String bankName,
                                        @Field("count_status") String countStatus);

    /**
     * Same field order as cashInSubmitCall with memberid removed, so an argument list for one maps
     * onto the other by deleting the third argument.
     */
    @FormUrlEncoded
    @POST("budget_transaction")
    Call<GenericClass> budgetCashInSubmitCall(@Field("token") String token,
                                              @Field("date") String date,
                                              @Field("remark") String remark,
                                              @Field("type") String type,
                                              @Field("amount") String amount,
                                              @Field("paymenttype") String paymentType,
                                              @Field("chequenumber") String chequeNum,
                                              @Field("bank_name") String bankName,
                                              @Field("count_status") String countStatus);


    //OilDrum
    @FormUrlEncoded
    @POST("oil_inventory")
    Call<GenericClass> addOilInventory(@Field("user_id") String userId,
                                       @Field("token") String tocken,
                                       @Field("date") String date,
                                       @Field("invoice_no") String invoiceNo,
                                       @Field("oil_data") String oilData,
                                       @Field("oil_cgst") String oilCGST,
                                       @Field("oil_sgst") String oilSGST,
                                       @Field("oil_amount") String oilAmount,
                                       @Field("benefits") String benefits,
                                       @Field("charges") String charges,
                                       @Field("nett_total") String nettTotal,
                                       @Field("o_quantity") String o_quantity,
                                       @Field("prev_o_stock") String prev_o_stock,
                                       @Field("o_stock") String o_stock,
                                       @Field("oil_cgst_percent") String oilCGST_Per,
                                       @Field("oil_sgst_percent") String oilSGST_Per);


    //OilPackage
    @FormUrlEncoded
    @POST("oil_package_list")
    Call<GenericClass> getOilTypeList(@Field("token") String token,
                                      @Field("location_id") String locationId);

    /**
     * Creates an oil package at the location given in sel_loc. pump_name, packet_value,
     * packet_type, p_type and p_qty are sent exactly as passed, with no client-side checks.
     */
    @FormUrlEncoded
    @POST("add_oil_package")
    Call<GenericClass> addOilType(@Field("token") String token,
                                  @Field("sel_loc") String sel_loc,
                                  @Field("pump_name") String pump_name,
                                  @Field("packet_value") String packet_value,
                                  @Field("packet_type") String packet_type,
                                  @Field("p_type") String p_type,
                                  @Field("p_qty") String p_qty);

    /**
     * Same seven fields as addOilType in the same order, plus pkg_id last, which names the package
     * being edited; keep the shared fields aligned with addOilType when adding new ones.
     */
    @FormUrlEncoded
    @POST("edit_oil_package")
    Call<GenericClass> updateOilType(@Field("token") String token,
                                     @Field("sel_loc") String sel_loc,
                                     @Field("pump_name") String pump_name,
                                     @Field("packet_value") String packet_value,
                                     @Field("packet_type") String packet_type,
                                     @Field("p_type") String p_type,
                                     @Field("p_qty") String p_qty,
                                     @Field("pkg_id") String pkg_id);

    /**
     * Sends only token and pkg_id, the same identifier key used by updateOilType.
     */
    @FormUrlEncoded
    @POST("delete_oil_package")
    Call<GenericClass> deleteOilType(@Field("token") String token,
                                     @Field("pkg_id") String pkg_id);


    /**
     * Although this is named as an add, it is a GET, so every value, including amount and remark,
     * is percent-encoded into the URL query string. The Java parameter partyName is sent as
     * customer_id. addCardEntry uses the same path as a form POST with a different key set.
     */
    @GET("new_credit_debit")
    Call<GenericClass> addCustomerDebit(@Query("token") String tocken,
                                        @Query("date") String date,
                                        @Query("payment_type") String pay_type,
                                        @Query("customer_id") String partyName,
                                        @Query("amount") String amount,
                                        @Query("remark") String remark,
                                        @Query("transaction_type") String trans_type,
                                        @Query("transaction_number") String trans_no,
                                        @Query("bank_name") String bankName);

    /**
     * Posts card amounts and a walletdata string to new_credit_debit. walletdata is one field, so
     * any structure inside it must already be serialized by the caller.
     */
    @FormUrlEncoded
    @POST("new_credit_debit")
    Call<GenericClass> addCardEntry(@Field("token") String tocken,
                                    @Field("date") String date,
                                    @Field("iocamount") String ioc_amt,
                                    @Field("iocbatch_no") String ioc_batch,
                                    @Field("remark") String remark,
                                    @Field("walletdata") String walletdata,
                                    @Field("type") String type);


    /**
     * Batch shape: date and type apply to the whole request, and the entries themselves travel
     * inside the single data string.
     */
    @FormUrlEncoded
    @POST("add_company_credit_debit_master")
    Call<GenericClass> addCompanyDebit(@Field("token") String tocken,
                                       @Field("date") String date,
                                       @Field("data") String data,
                                       @Field("type") String type);

    /**
     * Batch shape like addCompanyDebit: one date and payment type, with the entries packed into
     * the data string.
     */
    @FormUrlEncoded
    @POST("master_credit_debit")
    Call<GenericClass> addCustomerCredit(@Field("token") String tocken,
                                         @Field("date") String date,
                                         @Field("payment_type") String pay_type,
                                         @Field("data") String data);


    /**
     * Single-entry form posted to credit_debit. Each detail, from customer id to amount, is its
     * own field, unlike addCustomerCredit, which packs entries into one data string.
     */
    @FormUrlEncoded
    @POST("credit_debit")
    Call<GenericClass> addOldCreditDebit(@Field("token") String tocken,
                                         @Field("date") String date,
                                         @Field("payment_type") String pay_type,
                                         @Field("customer_id") String custId,
                                         @Field("customer_name") String custName,
                                         @Field("bill_no") String billNo,
                                         @Field("vehicle_no") String vehicleNo,
                                         @Field("fuel_type") String fuelType,
                                         @Field("quantity") String quantity,
                                         @Field("amount") String amount);

    /**
     * date_to is the fourth argument and date_from the fifth. The same to-then-from order recurs
     * in reading_report, inventory_report, dailyprice_report and onlinetransaction, so a caller
     * that passes a range as from-then-to sends the two ends swapped.
     */
    @FormUrlEncoded
    @POST("creditdebit")
    Call<GenericClass> creditdebit(@Field("token") String token,
                                   @Field("customer_id") String customer_id,
                                   @Field("location_id") String locationId,
                                   @Field("date_to") String date_to,
                                   @Field("date_from") String date_from);

    /**
     * Token-only form, posted to get_expence_list.
     */
    @FormUrlEncoded
    @POST("get_expence_list")
    Call<GenericClass> get_expence_list(@Field("token") String tocken);

    /**
     * One date plus a data string that carries all the expense lines for that date.
     */
    @FormUrlEncoded
    @POST("master_add_expense")
    Call<GenericClass> addExpense(@Field("token") String tocken,
                                  @Field("date") String date,
                                  @Field("data") String data);

    /**
     * Looks up one expense by ex_id. The method name keeps the path's spelling.
     */
    @FormUrlEncoded
    @POST("expence_detail")
    Call<GenericClass> expence_detail(@Field("token") String tocken,
                                      @Field("ex_id") String ex_id);

    /**
     * Single-day detail for one location; compare expenseReport, which takes a date range.
     */
    @FormUrlEncoded
    @POST("expense_details")
    Call<GenericClass> expenseDetails(@Field("token") String tocken,
                                      @Field("location_id") String locationId,
                                      @Field("date") String date);

    /**
     * Only the token and the date are sent; no user or location field is part of the request.
     */
    @FormUrlEncoded
    @POST("get_user_entry_expensein_details")
    Call<GenericClass> getUserEnpenseEntry(@Field("token") String tocken,
                                           @Field("date") String date);

    /**
     * The Java parameters toDate and fromDate go out as date_to and date_from, in that order.
     */
    @FormUrlEncoded
    @POST("expense_report")
    Call<GenericClass> expenseReport(@Field("token") String tocken,
                                     @Field("location_id") String locationId,
                                     @Field("date_to") String toDate,
                                     @Field("date_from") String fromDate);

    /**
     * Old and new password both travel in the form body; the Java parameter newPassword maps to
     * the key password.
     */
    @FormUrlEncoded
    @POST("change_password")
    Call<GenericClass> changePassword(@Field("token") String token,
                                      @Field("oldpassword") String oldPassword,
                                      @Field("password") String newPassword);

    /**
     * Identical field set and order to changePassword; only the path differs.
     */
    @FormUrlEncoded
    @POST("company_change_password")
    Call<GenericClass> company_change_password(@Field("token") String token,
                                               @Field("oldpassword") String oldPassword,
                                               @Field("password") String newPassword);

    /**
     * Range report by location, with the to-then-from argument order shared by the other range
     * reports.
     */
    @FormUrlEncoded
    @POST("reading_report")
    Call<GenericClass> reading_report(@Field("token") String token,
                                      @Field("location_id") String locationId,
                                      @Field("date_to") String date_to,
                                      @Field("date_from") String date_from);

    /**
     * Adds a user_id field to the usual token, location and range; the range keeps the
     * to-then-from order.
     */
    @FormUrlEncoded
    @POST("inventory_report")
    Call<GenericClass> inventory_report(@Field("token") String token,
                                        @Field("user_id") String user_id,
                                        @Field("location_id") String locationId,
                                        @Field("date_to") String date_to,
                                        @Field("date_from") String date_from);

    /**
     * Single-day drill-down for inventory_report, keyed by location and date.
     */
    @FormUrlEncoded
    @POST("inventory_report_detail")
    Call<GenericClass> inventory_report_detail(@Field("token") String token,
                                               @Field("location_id") String locationId,
                                               @Field("date") String date);


    /**
     * Daily price report for a location over a range, with date_to before date_from.
     */
    @FormUrlEncoded
    @POST("dailyprice_report")
    Call<GenericClass> dailyprice_report(@Field("token") String token,
                                         @Field("location_id") String locationId,
                                         @Field("date_to") String date_to,
                                         @Field("date_from") String date_from);


    /**
     * Sends short keys: locationId becomes lid, date_to becomes edate and date_from becomes sdate.
     * The end date is therefore the third argument and the start date the fourth.
     */
    @FormUrlEncoded
    @POST("bank_report")
    Call<GenericClass> bank_report(@Field("token") String token,
                                   @Field("lid") String locationId,
                                   @Field("edate") String date_to,
                                   @Field("sdate") String date_from);


    /**
     * Single-day detail for bank_report; the Java parameter date_to is sent under date and is the
     * one day being queried.
     */
    @FormUrlEncoded
    @POST("bank_report_details")
    Call<GenericClass> bank_report_details(@Field("token") String token,
                                           @Field("lid") String locationId,
                                           @Field("date") String date_to);

    /**
     * The largest daily submission, 27 form fields. It covers the p_ and d_ readings, the xpp_ and
     * xpd_ counterparts, the oil figures, the tank readings and cash on hand. Every argument is a
     * positional String, so inserting a field means updating every caller in the same order. data
     * and deep_data are single strings whose contents the caller builds.
     */
    @FormUrlEncoded
    @POST("add_details")
    Call<GenericClass> addMeterReading(@Field("token") String token,
                                       @Field("date") String date,
                                       @Field("data") String data,
                                       @Field("oil_reading") String oil_reading,
                                       @Field("p_tank_reading") String p_tank_reading,
                                       @Field("d_tank_reading") String d_tank_reading,
                                       @Field("deep_data") String deep_data,
                                       @Field("p_total_selling") String p_total_selling,
                                       @Field("d_total_selling") String d_total_selling,
                                       @Field("p_sales_vat") String p_sales_vat,
                                       @Field("d_sales_vat") String d_sales_vat,
                                       @Field("oil_pure_benefit") String oil_pure_benefit,
                                       @Field("p_selling_price") String p_selling_price,
                                       @Field("d_selling_price") String d_selling_price,
                                       @Field("p_testing") String p_testing,
                                       @Field("d_testing") String d_testing,
                                       @Field("cash_on_hand") String cash_on_hand,
                                       @Field("xpp_tank_reading") String xpp_tank_reading,
                                       @Field("xpd_tank_reading") String xpd_tank_reading,
                                       @Field("xpp_total_selling") String xpp_total_selling,
                                       @Field("xpd_total_selling") String xpd_total_selling,
                                       @Field("xpp_sales_vat") String xpp_sales_vat,
                                       @Field("xpd_sales_vat") String xpd_sales_vat,
                                       @Field("xpp_selling_price") String xpp_selling_price,
                                       @Field("xpd_selling_price") String xpd_selling_price,
                                       @Field("xpp_testing") String xpp_testing,
                                       @Field("xpd_testing") String xpd_testing);


    /**
     * Sends nine values besides the token for one date. Compare detail_for_last_mnth, a GET that
     * sends only token and date.
     */
    @FormUrlEncoded
    @POST("add_last_mnth_data")
    Call<GenericClass> add_last_mnth_data(@Field("token") String token,
                                          @Field("date") String date,
                                          @Field("cash_on_hand") String cash_on_hand,
                                          @Field("credit") String credit,
                                          @Field("debit") String debit,
                                          @Field("ioc_amount") String ioc_amount,
                                          @Field("budget") String budget,
                                          @Field("l_salary") String l_salary,
                                          @Field("company_discount") String company_discount,
                                          @Field("company_charge") String company_charge);

    /**
     * GET, so token and date appear in the URL query string.
     */
    @GET("detail_for_last_mnth")
    Call<GenericClass> detail_for_last_mnth(@Query("token") String token, @Query("date") String date);

    /**
     * party_id goes out as creditors_id and cheque_no as cheque_tras_no, so trace by annotation,
     * not by Java name.
     */
    @FormUrlEncoded
    @POST("online_transaction")
    Call<GenericClass> addOnlineTransaction(@Field("token") String tocken,
                                            @Field("date") String date,
                                            @Field("invoice_no") String invoice_no,
                                            @Field("creditors_id") String party_id,
                                            @Field("amount") String amount,
                                            @Field("paid_by") String paid_by,
                                            @Field("cheque_tras_no") String cheque_no,
                                            @Field("bank_name") String bankName,
                                            @Field("remark") String remark);

    /**
     * One of the get_user_entry_* lookups that send only token and date.
     */
    @FormUrlEncoded
    @POST("get_user_entry_onlinetransaction")
    Call<GenericClass> getOnlineTransactionEntry(@Field("token") String tocken,
                                                 @Field("date") String date);

    /**
     * Range query that carries user_id as well as location_id, with date_to before date_from.
     */
    @FormUrlEncoded
    @POST("onlinetransaction")
    Call<GenericClass> onlinetransaction(@Field("token") String token,
                                         @Field("user_id") String user_id,
                                         @Field("location_id") String locationId,
                                         @Field("date_to") String date_to,
                                         @Field("date_from") String date_from);

    /**
     * get_user_entry_* lookup for inventory, with token and date only.
     */
    @FormUrlEncoded
    @POST("get_user_entry_inventory")
    Call<GenericClass> getUserInventoryReading(@Field("token") String tocken,
                                               @Field("date") String date);

    /**
     * get_user_entry_* lookup for credit and debit entries, with token and date only.
     */
    @FormUrlEncoded
    @POST("get_user_entry_credit_debit")
    Call<GenericClass> getUserCreditDebitReport(@Field("token") String tocken,
                                                @Field("date") String date);

    /**
     * get_user_entry_* lookup for bank deposits, with token and date only.
     */
    @FormUrlEncoded
    @POST("get_user_entry_bankdeposit")
    Call<GenericClass> getBankDepositEntry(@Field("token") String tocken,
                                           @Field("date") String date);

    /**
     * cash_deposit_amount and amount are separate keys placed on either side of data; callers must
     * keep the order cash_deposit_amount, data, amount, since all three are Strings.
     */
    @FormUrlEncoded
    @POST("bank_deposit_new")
    Call<GenericClass> addBankDeposit(@Field("token") String tocken,
                                      @Field("date") String date,
                                      @Field("cash_deposit_amount") String cash_deposit_amount,
                                      @Field("data") String data,
                                      @Field("amount") String amount);

    /**
     * The form carries only bankdeposit_id and the token; no other deposit values are sent.
     */
    @FormUrlEncoded
    @POST("bankdeposit_edit")
    Call<GenericClass> bankdeposit_edit(@Field("token") String tocken,
                                        @Field("bankdeposit_id") String bankdeposit_id);

    @FormUrlEncoded
    @POST("get_user_entry_readingdetails")
    Call<GenericClass> getUserSalesReading(@Field("token") String tocken,
                                           @Field("date") String date);


    /**
     * Sends token and date only, with no readings, unlike addDensity.
     */
    @FormUrlEncoded
    @POST("check_density")
    Call<GenericClass> checkDensity(@Field("token") String tocken,
                                    @Field("date") String date);


    /**
     * addDensity and addXPDensity share the add_density path and the query_type key but send
     * different key prefixes: p_ and d_ here, xpp_ and xpd_ there. The server sees only the keys,
     * which is how the two requests differ.
     */
    @FormUrlEncoded
    @POST("add_density")
    Call<GenericClass> addDensity(@Field("token") String token,
                                  @Field("date") String date,
                                  @Field("p_decant_hydro_reading") String p_decant_hydro_reading,
                                  @Field("p_decant_temp") String p_decant_temp,
                                  @Field("p_decant_density") String p_decant_density,
                                  @Field("d_decant_hydro_reading") String d_decant_hydro_reading,
                                  @Field("d_decant_temp") String d_decant_temp,
                                  @Field("d_decant_density") String d_decant_density,
                                  @Field("query_type") String query_type);


    /**
     * The Java parameter names copy addDensity, but the annotations send xpp_ and xpd_ keys;
     * renaming the parameters would not change the request.
     */
    @FormUrlEncoded
    @POST("add_density")
    Call<GenericClass> addXPDensity(@Field("token") String token,
                                    @Field("date") String date,
                                    @Field("xpp_decant_hydro_reading") String p_decant_hydro_reading,
                                    @Field("xpp_decant_temp") String p_decant_temp,
                                    @Field("xpp_decant_density") String p_decant_density,
                                    @Field("xpd_decant_hydro_reading") String d_decant_hydro_reading,
                                    @Field("xpd_decant_temp") String d_decant_temp,
                                    @Field("xpd_decant_density") String d_decant_density,
                                    @Field("query_type") String query_type);

    /**
     * Full two-product receipt posted to add_inventory as 39 fields. After token and date come the
     * p_ block and the d_ block, then vehicle number, invoice density, observed density and sample
     * for each, qty_in_tank and the two other-tax values. The Java invoice_no goes out as
     * p_invoice_no. addDieselInventory and addPetrolInventory post to the same path with one
     * product and a fuel_type field, so only the key set tells these requests apart.
     */
    @FormUrlEncoded
    @POST("add_inventory")
    Call<GenericClass> addFuelInventory(@Field("token") String tocken,
                                        @Field("date") String date,
                                        @Field("p_invoice_no") String invoice_no,
                                        @Field("p_paymenttype") String paymenttype,
                                        @Field("p_chequenumber") String chequenumber,
                                        @Field("p_bank_name") String bank_name,
                                        @Field("p_quantity") String p_quantity,
                                        @Field("p_fuelamount") String p_fuelamount,
                                        @Field("pv_taxamount") String pv_taxamount,
                                        @Field("p_price") String p_price,
                                        @Field("prev_p_stock") String prev_p_stock,
                                        @Field("prev_p_price") String prev_p_price,
                                        @Field("p_new_price") String p_new_price,
                                        @Field("p_cess_tax") String p_cess_tax,
                                        @Field("p_total_amount") String p_total_amount,
                                        @Field("d_invoice_no") String d_invoice_no,
                                        @Field("d_paymenttype") String d_paymenttype,
                                        @Field("d_chequenumber") String d_chequenumber,
                                        @Field("d_bank_name") String d_bank_name,
                                        @Field("d_quantity") String d_quantity,
                                        @Field("d_fuelamount") String d_fuelamount,
                                        @Field("dv_taxamount") String dv_taxamount,
                                        @Field("d_price") String d_price,
                                        @Field("prev_d_stock") String prev_d_stock,
                                        @Field("prev_d_price") String prev_d_price,
                                        @Field("d_new_price") String d_new_price,
                                        @Field("d_cess_tax") String d_cess_tax,
                                        @Field("d_total_amount") String d_total_amount,
                                        @Field("p_vehicle_no") String p_vehicle_no,
                                        @Field("p_invoice_density") String p_invoice_density,
                                        @Field("p_observer_density") String p_observer_density,
                                        @Field("p_sample") String p_sample,
                                        @Field("d_vehicle_no") String d_vehicle_no,
                                        @Field("d_invoice_density") String d_invoice_density,
                                        @Field("d_observer_density") String d_observer_density,
                                        @Field("d_sample") String d_sample,
                                        @Field("qty_in_tank") String qty_in_tank,
                                        @Field("p_other_tax") String p_other_tax,
                                        @Field("d_other_tax") String d_other_tax);


    /**
     * Same 39 keys in the same order as addFuelInventory, posted to xp_add_inventory instead, so
     * one argument list serves both; keep the two signatures identical when either changes.
     */
    @FormUrlEncoded
    @POST("xp_add_inventory")
    Call<GenericClass> addXPFuelInventory(@Field("token") String tocken,
                                          @Field("date") String date,
                                          @Field("p_invoice_no") String invoice_no,
                                          @Field("p_paymenttype") String paymenttype,
                                          @Field("p_chequenumber") String chequenumber,
                                          @Field("p_bank_name") String bank_name,
                                          @Field("p_quantity") String p_quantity,
                                          @Field("p_fuelamount") String p_fuelamount,
                                          @Field("pv_taxamount") String pv_taxamount,
                                          @Field("p_price") String p_price,
                                          @Field("prev_p_stock") String prev_p_stock,
                                          @Field("prev_p_price") String prev_p_price,
                                          @Field("p_new_price") String p_new_price,
                                          @Field("p_cess_tax") String p_cess_tax,
                                          @Field("p_total_amount") String p_total_amount,
                                          @Field("d_invoice_no") String d_invoice_no,
                                          @Field("d_paymenttype") String d_paymenttype,
                                          @Field("d_chequenumber") String d_chequenumber,
                                          @Field("d_bank_name") String d_bank_name,
                                          @Field("d_quantity") String d_quantity,
                                          @Field("d_fuelamount") String d_fuelamount,
                                          @Field("dv_taxamount") String dv_taxamount,
                                          @Field("d_price") String d_price,
                                          @Field("prev_d_stock") String prev_d_stock,
                                          @Field("prev_d_price") String prev_d_price,
                                          @Field("d_new_price") String d_new_price,
                                          @Field("d_cess_tax") String d_cess_tax,
                                          @Field("d_total_amount") String d_total_amount,
                                          @Field("p_vehicle_no") String p_vehicle_no,
                                          @Field("p_invoice_density") String p_invoice_density,
                                          @Field("p_observer_density") String p_observer_density,
                                          @Field("p_sample") String p_sample,
                                          @Field("d_vehicle_no") String d_vehicle_no,
                                          @Field("d_invoice_density") String d_invoice_density,
                                          @Field("d_observer_density") String d_observer_density,
                                          @Field("d_sample") String d_sample,
                                          @Field("qty_in_tank") String qty_in_tank,
                                          @Field("p_other_tax") String p_other_tax,
                                          @Field("d_other_tax") String d_other_tax);


    /**
     * GET that sends token and date in the query string.
     */
    @GET("inventory_detail_for_add")
    Call<GenericClass> inventory_detail_for_add(@Query("token") String tocken,
                                                @Query("date") String date);


    /**
     * Four prices for one date: pet_price, dis_price and their xp_ counterparts, each a
     * caller-formatted string.
     */
    @FormUrlEncoded
    @POST("dailyprice_add")
    Call<GenericClass> addDailyPrice(@Field("token") String tocken,
                                     @Field("date") String date,
                                     @Field("pet_price") String pet_price,
                                     @Field("dis_price") String dis_price,
                                     @Field("xp_pet_price") String xp_pet_price,
                                     @Field("xp_dis_price") String xp_dis_price);


    //Diesel Inventory Add API

    @FormUrlEncoded
    @POST("add_inventory")
    Call<GenericClass> addDieselInventory(@Field("token") String tocken,
                                          @Field("date") String date,
                                          @Field("invoice_no") String invoice_no,
                                          @Field("paymenttype") String paymenttype,
                                          @Field("chequenumber") String chequenumber,
                                          @Field("fuel_type") String fuel_type,
                                          @Field("bank_name") String bank_name,
                                          @Field("d_stock") String d_stock,
                                          @Field("d_quantity") String d_quantity,
                                          @Field("d_fuelamount") String d_fuelamount,
                                          @Field("dv_taxamount") String dv_taxamount,
                                          @Field("d_price") String d_price,
                                          @Field("prev_d_stock") String prev_d_stock,
                                          @Field("prev_d_price") String prev_d_price,
                                          @Field("d_ev") String d_ev,
                                          @Field("d_new_price") String d_new_price,
                                          @Field("d_cess_tax") String d_cess_tax,
                                          @Field("d_total_amount") String d_total_amount,
                                          @Field("deep_reading") String deep_reading);

    //Petrol Inventory Add API
    @FormUrlEncoded
    @POST("add_inventory")
    Call<GenericClass> addPetrolInventory(@Field("token") String tocken,
                                          @Field("date") String date,
                                          @Field("invoice_no") String invoice_no,
                                          @Field("paymenttype") String paymenttype,
                                          @Field("chequenumber") String chequenumber,
                                          @Field("fuel_type") String fuel_type,
                                          @Field("bank_name") String bank_name,
                                          @Field("p_stock") String p_stock,
                                          @Field("p_quantity") String p_quantity,
                                          @Field("p_fuelamount") String p_fuelamount,
                                          @Field("pv_taxamount") String pv_taxamount,
                                          @Field("p_price") String p_price,
                                          @Field("prev_p_stock") String prev_p_stock,
                                          @Field("prev_p_price") String prev_p_price,
                                          @Field("p_ev") String p_ev,
                                          @Field("p_new_price") String p_new_price,
                                          @Field("p_cess_tax") String p_cess_tax,
                                          @Field("p_total_amount") String p_total_amount,
                                          @Field("deep_reading") String deep_reading);


    //------------------------- CNG API -------------------------\\

    @GET("cng_nozzle")
    Call<GenericClass> getCNGNozzleList(@Query("token") String tocken, @Query("date") String date);

    /**
     * Posts total_selling, meter_rading, selling_price and cash_on_hand for one date. The keys go
     * out exactly as written in the annotations.
     */
    @FormUrlEncoded
    @POST("cng_add_sales")
    Call<GenericClass> addCNGReading(@Field("token") String tocken,
                                     @Field("date") String date,
                                     @Field("total_selling") String total_selling,
                                     @Field("meter_rading") String meter_rading,
                                     @Field("selling_price") String selling_price,
                                     @Field("cash_on_hand") String cash_on_hand);

    /**
     * from_date and to_date are the last two arguments, in from-then-to order, the reverse of the
     * to-then-from report calls. price_per_kg, vat, tcs_tax and round_off are sent alongside
     * nett_total, so the caller supplies the total itself.
     */
    @FormUrlEncoded
    @POST("cng_add_inventory")
    Call<GenericClass> addCNGInventory(@Field("token") String tocken,
                                       @Field("date") String date,
                                       @Field("assignment_no") String assignment_no,
                                       @Field("invoice_no") String invoice_no,
                                       @Field("quantity") String quantity,
                                       @Field("amount") String amount,
                                       @Field("price_per_kg") String price_per_kg,
                                       @Field("vat") String vat,
                                       @Field("tcs_tax") String tcs_tax,
                                       @Field("round_off") String round_off,
                                       @Field("nett_total") String nett_total,
                                       @Field("remarks") String remarks,
                                       @Field("from_date") String from_date,
                                       @Field("to_date") String to_date);

    /**
     * Sets the CNG price for one date, sent under cng_price.
     */
    @FormUrlEncoded
    @POST("cng_dailyprice_add")
    Call<GenericClass> addCNGSellingPrice(@Field("token") String tocken,
                                          @Field("date") String date,
                                          @Field("cng_price") String cng_price);


    @Multipart
    @POST("add_location")
    Call<GenericClass> addLocation(@Part("token") RequestBody tocken,
                                   @Part("location_name") RequestBody locationName,
                                   @Part("phone_no") RequestBody phone,
                                   @Part("address") RequestBody address,
                                   @Part("tin") RequestBody tinNo,
                                   @Part("dealar") RequestBody dealar,
                                   @Part("gst") RequestBody gstNo,
                                   @Part("tank_type") RequestBody tankType,
                                   @Part MultipartBody.Part image);


    /**
     * Same parts as addLocation, with location_id inserted before tank_type rather than at the
     * end. Copying an addLocation call and appending location_id last would shift tankType into
     * the location_id part.
     */
    @Multipart
    @POST("edit_location")
    Call<GenericClass> edit_location(@Part("token") RequestBody token,
                                     @Part("location_name") RequestBody locationName,
                                     @Part("phone_no") RequestBody phone,
                                     @Part("address") RequestBody address,
                                     @Part("tin") RequestBody tinNo,
                                     @Part("dealar") RequestBody dealar,
                                     @Part("gst") RequestBody gstNo,
                                     @Part("location_id") RequestBody location_id,
                                     @Part("tank_type") RequestBody tankType,
                                     @Part MultipartBody.Part image);

    /**
     * Takes location_id before token, the reverse of most methods here. Both are Strings, so
     * swapped arguments compile and send each value under the other key.
     */
    @FormUrlEncoded
    @POST("delete_location")
    Call<GenericClass> delete_location(@Field("location_id") String location_id,
                                       @Field("token") String token);

    /**
     * GET with token only and no location filter.
     */
    @GET("company_location")
    Call<GenericClass> getCompanyLocation(@Query("token") String token);

    //emply_worker_list
    @GET("emply_worker_list")
    Call<GenericClass> getEmplyWorkerList(@Query("token") String token);

    //daily_maintenance_cat
    @FormUrlEncoded
    @POST("daily_maintenance_cat")
    Call<GenericClass> getDailyMaintenanceList(@Field("token") String tocken);

    //pump_list
    @GET("pump_list")
    Call<GenericClass> getPumpList();

    //daily_maintenance_submit
    @FormUrlEncoded
    @POST("daily_maintenance_submit")
    Call<GenericClass> submitDailyMaintenance(@Field("token") String tocken,
                                              @Field("date") String date,
                                              @Field("data") String data);

    //add_tank_entry
    @FormUrlEncoded
    @POST("add_tank_entry")
    Call<GenericClass> addTankEntry(@Field("token") String tocken,
                                    @Field("date") String date,
                                    @Field("liter") String liter,
                                    @Field("meterjson") String meterjson);

    //add_tank_density
    @FormUrlEncoded
    @POST("add_tank_density")
    Call<GenericClass> addTankDensity(@Field("token") String tocken,
                                      @Field("date") String date,
                                      @Field("data") String data);

    //location_tank_list
    @FormUrlEncoded
    @POST("location_tank_list")
    Call<GenericClass> tankList(@Field("token") String tocken);


    //add_tank_report
    @FormUrlEncoded
    @POST("add_tank_report")
    Call<GenericClass> tankVariationReport(@Field("l_id") String locationId,
                                           @Field("sdate") String fromDate,
                                           @Field("edate") String toDate);
    //tank_nozzle
    @GET("tank_nozzle")
    Call<GenericClass> tank_nozzle(@Query("token") String tocken, @Query("date") String date);


    /**
     * GET to daily_price_new with the response converted to GenericClass; it is separate from both
     * getDailyPrice and getDailyPriceByDate.
     */
    @GET("daily_price_new")
    Call<GenericClass> get_daily_price(@Query("token") String tocken, @Query("date") String date);


    /**
     * The request is token and date posted to oil_pump_data.
     */
    @FormUrlEncoded
    @POST("oil_pump_data")
    Call<GenericClass> oilCurrentStock(@Field("token") String tocken, @Field("date") String date);


    /**
     * Deletes an expense type by id; compare deleteOilType, which names its id field pkg_id.
     */
    @FormUrlEncoded
    @POST("delete_expence_types")
    Call<GenericClass> deleteExpenseType(@Field("token") String tocken, @Field("id") String id);

    /**
     * Adds an expense type name for one location; no id field is sent.
     */
    @FormUrlEncoded
    @POST("insert_expence_types")
    Call<GenericClass> addExpenseType(@Field("token") String tocken,
                                      @Field("location_id") String locationId,
                                      @Field("exps_name") String exps_name);

    /**
     * Same as addExpenseType plus id, which is the third argument, between location and name.
     */
    @FormUrlEncoded
    @POST("update_expence_types")
    Call<GenericClass> updateExpenseType(@Field("token") String tocken,
                                         @Field("location_id") String locationId,
                                         @Field("id") String id,
                                         @Field("exps_name") String exps_name);

    /**
     * Lists expense types filtered by location_id.
     */
    @FormUrlEncoded
    @POST("get_expence_types_list")
    Call<GenericClass> getExpenseManagementList(@Field("token") String tocken,
                                                @Field("location_id") String locationId);

    /**
     * GET, so token and location_id appear in the query string.
     */
    @GET("worker_list")
    Call<GenericClass> getWorkerList(@Query("token") String token,
                                     @Query("location_id") String locationId);

    /**
     * Nine fields; salary and extra_salary are separate keys, both caller-formatted strings.
     */
    @FormUrlEncoded
    @POST("add_worker")
    Call<GenericClass> addWorker(@Field("token") String token,
                                 @Field("name") String name,
                                 @Field("shift") String shift,
                                 @Field("location_id") String location_id,
                                 @Field("mobile") String mobile,
                                 @Field("address") String address,
                                 @Field("adhar_no") String adhar_no,
                                 @Field("salary") String salary,
                                 @Field("extra_salary") String extra_salary);

    /**
     * Same fields as addWorker, but id is inserted between salary and extra_salary. The last two
     * arguments are therefore id and then extra_salary, not the order addWorker uses.
     */
    @FormUrlEncoded
    @POST("edit_worker")
    Call<GenericClass> updateWorker(@Field("token") String token,
                                    @Field("name") String name,
                                    @Field("shift") String shift,
                                    @Field("location_id") String location_id,
                                    @Field("mobile") String mobile,
                                    @Field("address") String address,
                                    @Field("adhar_no") String adhar_no,
                                    @Field("salary") String salary,
                                    @Field("id") String id,
                                    @Field("extra_salary") String extra_salary);

    /**
     * Takes token first and id second. delete_location, delete_creditors, delete_pump,
     * delete_customer and delete_employee take the id first.
     */
    @FormUrlEncoded
    @POST("delete_worker")
    Call<GenericClass> delete_worker(@Field("token") String token,
                                     @Field("id") String id);

    /**
     * The Java parameter named locationId is sent as worker_id, so the worker's id belongs in the
     * second argument.
     */
    @GET("worker_remaning_salsry")
    Call<GenericClass> worker_remaning_salsry(@Query("token") String tocken,
                                              @Query("worker_id") String locationId,
                                              @Query("date") String date);

    /**
     * worker_id is the fourth argument, after amount; all five values are Strings, so misordered
     * arguments still compile.
     */
    @FormUrlEncoded
    @POST("add_loan")
    Call<GenericClass> addLoan(@Field("token") String token,
                               @Field("date") String date,
                               @Field("amount") String amount,
                               @Field("worker_id") String worker_id,
                               @Field("remark") String remark);

    /**
     * Thirteen fields. paymentType, transactionNo and bankName are camelCase keys, unlike the
     * bank_name key used elsewhere. Keys are matched as exact strings, so the spelling here is
     * what goes out.
     */
    @FormUrlEncoded
    @POST("add_salary")
    Call<GenericClass> addSalary(@Field("token") String token,
                                 @Field("worker_id") String worker_id,
                                 @Field("amount") String amount,
                                 @Field("date") String date,
                                 @Field("remark") String remark,
                                 @Field("extra_amount") String extra_amount,
                                 @Field("add_advance") String add_advance,
                                 @Field("cutfromtheloan") String cutfromtheloan,
                                 @Field("bonas_amount") String bonas_amount,
                                 @Field("paymentType") String paymentType,
                                 @Field("transactionNo") String transactionNo,
                                 @Field("bankName") String bankName,
                                 @Field("hours") String hours);

    /**
     * Creates a creditor with a name for one location.
     */
    @FormUrlEncoded
    @POST("add_creditors")
    Call<GenericClass> add_creditors(@Field("token") String tocken,
                                     @Field("name") String name,
                                     @Field("location_id") String locationId);

    /**
     * Same fields as add_creditors plus id last, which names the creditor to edit.
     */
    @FormUrlEncoded
    @POST("edit_creditors")
    Call<GenericClass> edit_creditors(@Field("token") String tocken,
                                      @Field("name") String name,
                                      @Field("location_id") String locationId,
                                      @Field("id") String id);


    /**
     * GET, so token and location_id appear in the query string.
     */
    @GET("creditors_list")
    Call<GenericClass> creditors_list(@Query("token") String tocken,
                                      @Query("location_id") String location_id);

    /**
     * Takes id before token.
     */
    @FormUrlEncoded
    @POST("delete_creditors")
    Call<GenericClass> delete_creditors(@Field("id") String id,
                                        @Field("token") String token);

    /**
     * GET with token only and no location filter.
     */
    @GET("company_creditors_list")
    Call<GenericClass> company_creditors_list(@Query("token") String token);

    /**
     * GET, filtered by location_id in the query string.
     */
    @GET("company_pump")
    Call<GenericClass> getCompanyPump(@Query("token") String token,
                                      @Query("location_id") String location_id);


    //add pump
    @FormUrlEncoded
    @POST("add_pump")
    Call<GenericClass> addPump(@Field("token") String tocken,
                               @Field("name") String name,
                               @Field("type") String type,
                               @Field("location_id") String locationId);

    //edit pump
    @FormUrlEncoded
    @POST("edit_pump")
    Call<GenericClass> edit_pump(@Field("id") String id,
                                 @Field("token") String token,
                                 @Field("name") String name,
                                 @Field("type") String type,
                                 @Field("location_id") String location_id);

    //delete pump
    @FormUrlEncoded
    @POST("delete_pump")
    Call<GenericClass> delete_pump(@Field("id") String id,
                                   @Field("token") String token);


    /**
     * GET with token only; the path ends in _new while the method name does not.
     */
    @GET("tank_dep_reding_new")
    Call<GenericClass> tank_dep_reding(@Query("token") String tocken);

    /**
     * Eight fields with location_id last; cheque_no, bank_name and personal_guarantor are sent as
     * passed.
     */
    @FormUrlEncoded
    @POST("add_customer")
    Call<GenericClass> addCustomer(@Field("token") String tocken,
                                   @Field("customer_name") String customerName,
                                   @Field("phone_no") String phone,
                                   @Field("address") String address,
                                   @Field("cheque_no") String chequeNo,
                                   @Field("bank_name") String bankName,
                                   @Field("personal_guarantor") String personalGuarantor,
                                   @Field("location_id") String locationId);

    /**
     * id comes first, then the same eight fields in addCustomer's order.
     */
    @FormUrlEncoded
    @POST("edit_customer")
    Call<GenericClass> updateCustomer(@Field("id") String id,
                                      @Field("token") String tocken,
                                      @Field("customer_name") String customerName,
                                      @Field("phone_no") String phone,
                                      @Field("address") String address,
                                      @Field("cheque_no") String chequeNo,
                                      @Field("bank_name") String bankName,
                                      @Field("personal_guarantor") String personalGuarantor,
                                      @Field("location_id") String locationId);

    /**
     * Takes id before token.
     */
    @FormUrlEncoded
    @POST("delete_customer")
    Call<GenericClass> delete_customer(@Field("id") String id,
                                       @Field("token") String token);

    /**
     * GET, filtered by location_id in the query string.
     */
    @GET("company_customer_detail")
    Call<GenericClass> getCompanyCustomer(@Query("token") String token,
                                          @Query("location_id") String location_id);

    /**
     * GET, filtered by location_id in the query string.
     */
    @GET("company_employee")
    Call<GenericClass> getCompanyEmployee(@Query("token") String token,
                                          @Query("location_id") String location_id);

    /**
     * Sends name, email and mobile together; a null argument is left out of the form rather than
     * sent empty.
     */
    @FormUrlEncoded
    @POST("edit_profile")
    Call<GenericClass> updateProfile(@Field("token") String tocken,
                                     @Field("name") String name,
                                     @Field("email") String email,
                                     @Field("mobile") String mobile);


    /*******************
     *  Manager API  ******
     ********************/
    @FormUrlEncoded
    @POST("add_employee")
    Call<GenericClass> addManager(@Field("token") String tocken,
                                  @Field("name") String name,
                                  @Field("email") String email,
                                  @Field("password") String password,
                                  @Field("mobile") String mobile,
                                  @Field("location_id") String locationId,
                                  @Field("shift") String shift);

    /**
     * Same fields as addManager, which posts to add_employee, with id placed first. Passing null
     * for password leaves the password key out of the form.
     */
    @FormUrlEncoded
    @POST("edit_employee")
    Call<GenericClass> UpdateEmployee(@Field("id") String id,
                                      @Field("token") String tocken,
                                      @Field("name") String name,
                                      @Field("email") String email,
                                      @Field("password") String password,
                                      @Field("mobile") String mobile,
                                      @Field("location_id") String locationId,
                                      @Field("shift") String shift);

    /**
     * Takes id before token, like the other delete calls apart from delete_worker.
     */
    @FormUrlEncoded
    @POST("delete_employee")
    Call<GenericClass> delete_employee(@Field("id") String id,
                                       @Field("token") String token);

}
