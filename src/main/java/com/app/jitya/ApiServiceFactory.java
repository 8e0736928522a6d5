/*
 * Holds the app-wide helpers. It provides the lazily built Retrofit client of the clinic backend,
 * access to the session preferences, role lookups, date reformatting, toasts, and the
 * MaterialDialog flows behind most add and edit actions. A dialog reads and checks its input,
 * posts one ApiService call, and in the reply callback writes the result to the local DB adapters
 * and the cached docNames JSON. Only then does it use findFragment to locate the screen to
 * refresh. The background pulls fetch the dashboard or the paged patient list, store them, then
 * run a follow-up step. The HTTP client, Retrofit, the service and the Calendar credential are
 * static and shared by the whole app.
 */
package com.app.jitya;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.jitya.activities.DashboardActivity;
import com.app.jitya.activities.SplashActivity;
import com.app.jitya.adapters.NotesPagerAdapter;
import com.app.jitya.dbAdapters.AppoinmentDbAdapter;
import com.app.jitya.dbAdapters.CaseSheetDbAdapter;
import com.app.jitya.dbAdapters.ClidetailsDbAdapter;
import com.app.jitya.dbAdapters.DoctorsDbAdatper;
import com.app.jitya.dbAdapters.NotesDbAdapter;
import com.app.jitya.dbAdapters.PatientDbAdapter;
import com.app.jitya.dbAdapters.PaymentsDbAdapter;
import com.app.jitya.dbAdapters.PrescDbAdapter;
import com.app.jitya.dbAdapters.PrescTempDbAdapter;
import com.app.jitya.dbAdapters.TreatPlanDbAdapter;
import com.app.jitya.dbAdapters.TreateMentsDbAdapter;
import com.app.jitya.fragments.AccountsFragment;
import com.app.jitya.fragments.AddNewPatientFragment;
import com.app.jitya.fragments.AddPatientNewFragment;
import com.app.jitya.fragments.ApointmentAddExistFragment;
import com.app.jitya.fragments.AppointmentsProfileFragment;
import com.app.jitya.fragments.CaseSheetFragment;
import com.app.jitya.fragments.CaseSheetNewFragment;
import com.app.jitya.fragments.ConnectFragment;
import com.app.jitya.fragments.EditPateintProfileFragment;
import com.app.jitya.fragments.ExistingAddPatientFragment;
import com.app.jitya.fragments.InvoiceDbAdapter;
import com.app.jitya.fragments.InvoiceSelectTreatFragment;
import com.app.jitya.fragments.LabelsFragment;
import com.app.jitya.fragments.NewPrescription;
import com.app.jitya.fragments.NotesAddNewFragment;
import com.app.jitya.fragments.NotesFragment;
import com.app.jitya.fragments.PatientDetailsFragment;
import com.app.jitya.fragments.PrescriptionFragment;
import com.app.jitya.fragments.PrescriptionTemplate;
import com.app.jitya.fragments.SettingsFragment;
import com.app.jitya.fragments.TreatmentPlanFragment;
import com.app.jitya.fragments.TreatmentPlanNewFragment;
import com.app.jitya.models.Appointments;
import com.app.jitya.models.Clidetail;
import com.app.jitya.models.Dashboardapp;
import com.app.jitya.models.DocTreatModels;
import com.app.jitya.models.Doctors;
import com.app.jitya.models.PateintSearchModels;
import com.app.jitya.models.PatientModel;
import com.app.jitya.models.Treatment;
import com.app.jitya.utils.AsyncHttpPost;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.gson.Gson;
import com.hbb20.CountryCodePicker;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * App-wide helpers: the Retrofit services of the clinic backend, preferences, roles, dates,
 * toasts and the shared dialogs.
 */
public class ApiServiceFactory {

    // ---- Retrofit interfaces of the backend and the HTTP client ----
    /**
     * The clinic backend. Every call is a form post to app/api.php; the first field is the action
     * tag the server dispatches on, the second normally the session (clinic) id. Arguments are
     * positional, so each method lists its fields in the order the call sites pass them.
     */
    public interface ApiService {
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> deleteComplaintRequest(@Field("tag") String tag, @Field("cid") String cid,
                @Field("id") String id);
        /**
         * The same three-field shape as the other single-row deletes. The row key goes under the
         * plain name id.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> deleteDoctorRequest(@Field("tag") String tag, @Field("cid") String cid,
                @Field("id") String id);
        /**
         * The invoice row is named by three keys at once: patient id, invoice id and bill number.
         * All three must come from the same record.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> deleteInvoice(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("invoiceid") String invoiceid,
                @Field("billno") String billno);
        /**
         * Another single-row delete with the row key under id. Only the tag tells it apart from
         * the complaint and doctor deletes.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> deleteMedicationReq(@Field("tag") String tag, @Field("cid") String cid,
                @Field("id") String id);
        /**
         * Deletes one user-setting row by its id. The tag tells the server which table the id
         * belongs to.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> deleteUserSetting(@Field("tag") String tag, @Field("cid") String cid,
                @Field("id") String id);
        /**
         * Sixteen String fields, so swapped arguments still compile. Only the annotation names
         * tell the server which value is which. Here smspatient comes before smsdoctor.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> expateintAppmt(@Field("tag") String tag, @Field("cid") String cid,
                @Field("pname") String pname, @Field("patientid") String patientid,
                @Field("profileid") String profileid, @Field("pmobile") String pmobile,
                @Field("treatments") String treatments, @Field("doctorname") String doctorname,
                @Field("docid") String docid, @Field("docmobile") String docmobile,
                @Field("appdate") String appdate, @Field("smspatient") String smspatient,
                @Field("smsdoctor") String smsdoctor, @Field("calendareveid") String calendareveid,
                @Field("interval") String interval, @Field("phonecode") String phonecode);
        /**
         * pullDashboard calls this with tag "dashboard" and an empty date, so the same shape
         * serves the whole-dashboard download.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> getAppointments(@Field("tag") String tag, @Field("cid") String cid,
                @Field("date") String date);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> getAutoprofieInfo(@Field("tag") String tag, @Field("cid") String cid);
        /**
         * Only the tag and session id. The reply is read wherever the caller parses it.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> getCredits(@Field("tag") String tag, @Field("cid") String cid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> getFeedback(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid);
        /**
         * pullPatientDetails calls this with tag "dashboardpats" and a one-based page number as
         * text.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> getPatients(@Field("tag") String tag, @Field("cid") String cid,
                @Field("pageno") String pageno);
        /**
         * The same fields as getAppointments. Only the tag sets them apart on the server side.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> getSelectedDateAppointments(@Field("tag") String tag, @Field("cid") String cid,
                @Field("date") String date);
        /**
         * The image travels as a text form field, so its content is percent-encoded inside the
         * body like any other value.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddCasePhotos(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("image") String image,
                @Field("description") String description, @Field("filename") String filename);
        /**
         * Each treatment column (tname, tqty, tamount, tprice, tdiscount) is one text field. Any
         * packing of several treatments into one value is done by the caller.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddCaseSheet(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("pname") String pname,
                @Field("pmobile") String pmobile, @Field("profileid") String profileid,
                @Field("tdoc") String tdoc, @Field("tdocid") String tdocid,
                @Field("description") String description, @Field("tprice") String tprice,
                @Field("date") String date, @Field("tdiscount") String tdiscount,
                @Field("tname") String tname, @Field("tqty") String tqty, @Field("tamount") String tamount,
                @Field("tstatus") String tstatus);
        /**
         * showAddDoctorCustomView passes an empty color and the country picker's name code as
         * countrycode. It reads the new id from the reply's "ide".
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddDoctor(@Field("tag") String tag, @Field("cid") String cid,
                @Field("name") String name, @Field("mobile") String mobile, @Field("email") String email,
                @Field("color") String color, @Field("countrycode") String countrycode);
        /**
         * Seventeen fields. The amounts (total, grandtotal, paidpayment, discount, tax) are sent
         * as the caller formatted them; nothing here converts them to numbers.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddInvoice(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("invoicedate") String invoicedate,
                @Field("invoicenumber") String invoicenumber, @Field("tname") String tname,
                @Field("tdoc") String tdoc, @Field("tprice") String tprice, @Field("tqty") String tqty,
                @Field("tdiscount") String tdiscount, @Field("total") String total,
                @Field("grandtotal") String grandtotal, @Field("modeofpayment") String modeofpayment,
                @Field("paidpayment") String paidpayment, @Field("discount") String discount,
                @Field("tax") String tax, @Field("tid") String tid);
        /**
         * Feedback for one patient, with patient name and mobile sent next to the id.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddNewFeedback(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("pname") String pname,
                @Field("pmobile") String pmobile, @Field("comments") String comments,
                @Field("recommend") String recommend, @Field("questions") String questions);
        /**
         * Adds a notes record. The complaint, findings and diagnosis values are single text
         * fields.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddNewNotes(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("date") String date,
                @Field("chiefcomplaint") String chiefcomplaint, @Field("findings") String findings,
                @Field("diagnosis") String diagnosis);
        /**
         * Twenty fields. The flags sendmsg and isautoprofile are strings like every other value,
         * so their accepted values are fixed by caller and server, not by this interface.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddPatient(@Field("tag") String tag, @Field("cid") String cid,
                @Field("pname") String pname, @Field("mobile") String mobile, @Field("email") String email,
                @Field("profileid") String profileid, @Field("add1") String add1, @Field("add2") String add2,
                @Field("city") String city, @Field("dob") String dob, @Field("bgroup") String bgroup,
                @Field("age") String age, @Field("preminder") String preminder,
                @Field("medicalert") String medicalert, @Field("sendmsg") String sendmsg,
                @Field("label") String label, @Field("title") String title, @Field("gender") String gender,
                @Field("isautoprofile") String isautoprofile, @Field("phonecode") String phonecode);
        /**
         * Here date comes before amount. requestEditPayment below has them the other way round.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddPayment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("billno") String billno,
                @Field("description") String description, @Field("paymentmode") String paymentmode,
                @Field("date") String date, @Field("amount") String amount);
        /**
         * Twelve fields ending in totaltablets. requestEditPrescription inserts prescid before
         * patientid.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddPrescription(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("medication") String medication,
                @Field("dosage") String dosage, @Field("days") String days, @Field("food") String food,
                @Field("date") String date, @Field("description") String description,
                @Field("doctor") String doctor, @Field("treatments") String treatments,
                @Field("totaltablets") String totaltablets);
        /**
         * showTreatmentDialog posts tag "addTreatment" with the trimmed name and the price text
         * exactly as typed.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddTreatment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("name") String name, @Field("price") String price);
        /**
         * Plan totals (total, discount, tax, grandtotal) come before patientid, which is the last
         * field here.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddTreatmentPlan(@Field("tag") String tag, @Field("cid") String cid,
                @Field("planname") String planname, @Field("date") String date, @Field("tname") String tname,
                @Field("tprice") String tprice, @Field("tqty") String tqty,
                @Field("tdiscount") String tdiscount, @Field("total") String total,
                @Field("discount") String discount, @Field("tax") String tax,
                @Field("grandtotal") String grandtotal, @Field("patientid") String patientid);
        /**
         * Every role column has its own field after email and psw, in a fixed order that
         * requestEditUserSett repeats after userid.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddUserSett(@Field("tag") String tag, @Field("cid") String cid,
                @Field("email") String email, @Field("psw") String psw, @Field("approle") String approle,
                @Field("settingrole") String settingrole, @Field("ehrrole") String ehrrole,
                @Field("accountsrole") String accountsrole, @Field("profilerole") String profilerole,
                @Field("reportsrole") String reportsrole, @Field("inventoryrole") String inventoryrole);
        /**
         * Identical fields to requestAppointmentProPgCount below. The two differ only in the tag
         * the caller passes.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAppointmentPro(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("pagecount") String pagecount);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAppointmentProPgCount(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("pagecount") String pagecount);
        /**
         * Changes one appointment's status. Patient name and mobile travel along with sendsms.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAppStatusUpdate(@Field("tag") String tag, @Field("cid") String cid,
                @Field("appid") String appid, @Field("status") String status,
                @Field("patientid") String patientid, @Field("pname") String pname,
                @Field("pmobile") String pmobile, @Field("sendsms") String sendsms);
        /**
         * The case photo is named by its file name, not by a row id.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestCasePhotoDelete(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("photoname") String photoname);
        /**
         * Unlike the add call, casesheetid comes second, before cid, and tdoc and tdocid move near
         * the end. Callers must follow this order, not that of requestAddCaseSheet.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestCaseSheetEdit(@Field("tag") String tag,
                @Field("casesheetid") String casesheetid, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("pname") String pname,
                @Field("pmobile") String pmobile, @Field("profileid") String profileid,
                @Field("description") String description, @Field("tprice") String tprice,
                @Field("date") String date, @Field("tdiscount") String tdiscount,
                @Field("tname") String tname, @Field("tqty") String tqty, @Field("tamount") String tamount,
                @Field("tdoc") String tdoc, @Field("tdocid") String tdocid, @Field("tstatus") String tstatus);
        /**
         * cid comes last here, after isautoprofile.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestChangeManual(@Field("tag") String tag,
                @Field("isautoprofile") String isautoprofile, @Field("cid") String cid);
        /**
         * deleteAppointment posts tag "delApps". It judges the reply by its "status" key.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestDeletAppointment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("appid") String appid);
        /**
         * Deletes a case sheet by its id alone, without the patient id.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestDeleteCasesh(@Field("tag") String tag, @Field("cid") String cid,
                @Field("casesheetid") String casesheetid);
        /**
         * No session id: the token alone names what the server removes.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestDeleteDeviceToken(@Field("tag") String tag, @Field("token") String token);
        /**
         * Sends both a labels and a label value. Their contents are up to the caller.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestDeleteLabel(@Field("tag") String tag, @Field("cid") String cid,
                @Field("labels") String labels, @Field("label") String label);
        /**
         * Deletes one prescription template by tempid.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestDeletePrescTemplate(@Field("tag") String tag, @Field("cid") String cid,
                @Field("tempid") String tempid);
        /**
         * The row key travels as ide, as in the other expense calls.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestdeletExpensePayment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("ide") String ide);
        /**
         * Deletes a patient by patientid within the session.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestDeletPatient(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid);
        /**
         * A payment is named by patient id and payment id together.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestDeletPayment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("payid") String payid);
        /**
         * Twenty-one fields. countrycode and countrycodesms are separate values, so both must be
         * passed.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditClinicDetails(@Field("tag") String tag, @Field("cid") String cid,
                @Field("clinicname") String clinicname, @Field("cnumber") String cnumber,
                @Field("landnumber") String landnumber, @Field("email") String email,
                @Field("address1") String address1, @Field("address2") String address2,
                @Field("city") String city, @Field("area") String area, @Field("pincode") String pincode,
                @Field("state") String state, @Field("landmark") String landmark,
                @Field("smsnumber") String smsnumber, @Field("country") String country,
                @Field("latitude") String latitude, @Field("longitude") String longitude,
                @Field("speciality") String speciality, @Field("webaddress") String webaddress,
                @Field("countrycode") String countrycode, @Field("countrycodesms") String countrycodesms);
        /**
         * Sends the clinic picture with its file name as two text fields.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditClinicProfile(@Field("tag") String tag, @Field("cid") String cid,
                @Field("image") String image, @Field("filename") String filename);
        /**
         * docid comes after email, unlike the delete call, which sends the doctor key as id.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditDoctor(@Field("tag") String tag, @Field("cid") String cid,
                @Field("name") String name, @Field("mobile") String mobile, @Field("email") String email,
                @Field("docid") String docid, @Field("color") String color,
                @Field("countrycode") String countrycode);
        /**
         * The expense key ide comes right after cid, and totalamt comes last.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditExpense(@Field("tag") String tag, @Field("cid") String cid,
                @Field("ide") String ide, @Field("name") String name, @Field("notes") String notes,
                @Field("date") String date, @Field("duedate") String duedate, @Field("billno") String billno,
                @Field("category") String category, @Field("totalamt") String totalamt);
        /**
         * Eighteen fields. invoiceid and payid close the list, after invoicedate.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditInvoice(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("tname") String tname,
                @Field("tdoc") String tdoc, @Field("tprice") String tprice, @Field("tqty") String tqty,
                @Field("tdiscount") String tdiscount, @Field("total") String total,
                @Field("grandtotal") String grandtotal, @Field("tax") String tax,
                @Field("discount") String discount, @Field("tid") String tid,
                @Field("invoicenumber") String invoicenumber, @Field("paidpayment") String paidpayment,
                @Field("invoicedate") String invoicedate, @Field("invoiceid") String invoiceid,
                @Field("payid") String payid);
        /**
         * notesid comes before patientid, and the date comes last, unlike requestAddNewNotes.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditNotes(@Field("tag") String tag, @Field("cid") String cid,
                @Field("notesid") String notesid, @Field("patientid") String patientid,
                @Field("chiefcomplaint") String chiefcomplaint, @Field("findings") String findings,
                @Field("diagnosis") String diagnosis, @Field("date") String date);
        /**
         * Twenty-seven fields. It carries both profileno and profileid, and phonecode comes last.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditPatientProfile(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("pname") String pname,
                @Field("mobile") String mobile, @Field("profileno") String profileno,
                @Field("email") String email, @Field("add1") String add1, @Field("add2") String add2,
                @Field("city") String city, @Field("medicalert") String medicalert, @Field("dob") String dob,
                @Field("age") String age, @Field("bgroup") String bgroup,
                @Field("preminder") String preminder, @Field("label") String label,
                @Field("mhistory") String mhistory, @Field("dhistory") String dhistory,
                @Field("allergies") String allergies, @Field("mobile1") String mobile1,
                @Field("phone") String phone, @Field("phone1") String phone1, @Field("title") String title,
                @Field("gender") String gender, @Field("profileid") String profileid,
                @Field("isautoprofile") String isautoprofile, @Field("phonecode") String phonecode);
        /**
         * amount comes before date here, which is the reverse of requestAddPayment. payid closes
         * the list.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditPayment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("billno") String billno,
                @Field("description") String description, @Field("paymentmode") String paymentmode,
                @Field("amount") String amount, @Field("date") String date, @Field("payid") String payid);
        /**
         * prescid comes before patientid. The rest follow the add call's order.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditPrescription(@Field("tag") String tag, @Field("cid") String cid,
                @Field("prescid") String prescid, @Field("patientid") String patientid,
                @Field("medication") String medication, @Field("dosage") String dosage,
                @Field("days") String days, @Field("food") String food, @Field("date") String date,
                @Field("description") String description, @Field("doctor") String doctor,
                @Field("treatments") String treatments, @Field("totaltablets") String totaltablets);
        /**
         * Edits a template by tempid. It has no date or doctor, unlike a prescription.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditTemplatePresc(@Field("tag") String tag, @Field("cid") String cid,
                @Field("tempid") String tempid, @Field("tempname") String tempname,
                @Field("medication") String medication, @Field("dosage") String dosage,
                @Field("days") String days, @Field("food") String food,
                @Field("description") String description, @Field("totaltablets") String totaltablets);
        /**
         * The treatment id comes after name and price, at the end.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditTreatment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("name") String name, @Field("price") String price, @Field("id") String id);
        /**
         * userid follows cid. Then come the same fields as requestAddUserSett.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditUserSett(@Field("tag") String tag, @Field("cid") String cid,
                @Field("userid") String userid, @Field("email") String email, @Field("psw") String psw,
                @Field("approle") String approle, @Field("settingrole") String settingrole,
                @Field("ehrrole") String ehrrole, @Field("accountsrole") String accountsrole,
                @Field("profilerole") String profilerole, @Field("reportsrole") String reportsrole,
                @Field("inventoryrole") String inventoryrole);
        /**
         * invoiceid comes before patientid here.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEmailReminder(@Field("tag") String tag, @Field("cid") String cid,
                @Field("invoiceid") String invoiceid, @Field("patientid") String patientid);
        /**
         * The same fields as requestExpenseAddPayment. Only the tag separates edit from add.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestExpenseEditPayment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("ide") String ide, @Field("comment") String comment, @Field("date") String date,
                @Field("amount") String amount, @Field("mode") String mode);
        /**
         * The PDF requests differ in key order: this one and the plan one put patientid first,
         * while the invoice and medication ones put the record id first.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGenerateCaseShPdf(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("casesheetid") String casesheetid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGenerateNotesPdf(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("contenttype") String contenttype);
        /**
         * invoiceid comes before patientid, the reverse of requestGeneratePlanPdf.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGeneratePdf(@Field("tag") String tag, @Field("cid") String cid,
                @Field("invoiceid") String invoiceid, @Field("patientid") String patientid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGeneratePdfMedication(@Field("tag") String tag, @Field("cid") String cid,
                @Field("prescid") String prescid, @Field("patientid") String patientid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGeneratePlanPdf(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("planid") String planid);
        /**
         * Payments of one bill, named by patient id and bill number.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetBillPayments(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("billno") String billno);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetCasePhotos(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetCaseSheet(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid);
        /**
         * Only the tag and session id are sent.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetFeedbackOverallFromServer(@Field("tag") String tag,
                @Field("cid") String cid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetInvoices(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetLabels(@Field("tag") String tag, @Field("cid") String cid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetNotes(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid);
        /**
         * One patient's details by patientid.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetPatientInfo(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetPrescription(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetPublicProfile(@Field("tag") String tag, @Field("cid") String cid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetSymptoms(@Field("tag") String tag, @Field("cid") String cid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetTemplate(@Field("tag") String tag, @Field("cid") String cid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetTreatPlans(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetUserSettings(@Field("tag") String tag, @Field("cid") String cid);
        /**
         * Updates the description of one photo, by patient id and row id.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestImageDescUpdate(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("id") String id,
                @Field("description") String description);
        /**
         * Only the tag and session id; the next invoice number comes in the reply.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestInvcoieNumber(@Field("tag") String tag, @Field("cid") String cid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestMedicaEmailReminder(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("prescid") String prescid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestMedicationsDetail(@Field("tag") String tag, @Field("cid") String cid);
        /**
         * mobile comes before cid.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestMobileUserDetails(@Field("tag") String tag, @Field("mobile") String mobile,
                @Field("cid") String cid);
        /**
         * Nineteen fields. The booking names the patient by pname and mobile, not by patientid,
         * and label comes last.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestNewAppointment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("appdate") String appdate, @Field("pname") String pname,
                @Field("mobile") String mobile, @Field("doctorname") String doctorname,
                @Field("docmobile") String docmobile, @Field("treatments") String treatments,
                @Field("smspatient") String smspatient, @Field("smsdoctor") String smsdoctor,
                @Field("docid") String docid, @Field("email") String email,
                @Field("sendwelmsg") String sendwelmsg, @Field("calendareveid") String calendareveid,
                @Field("interval") String interval, @Field("profileid") String profileid,
                @Field("isautoprofile") String isautoprofile, @Field("phonecode") String phonecode,
                @Field("label") String label);
        /**
         * Deletes a note by notesid alone.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestNotesDelete(@Field("tag") String tag, @Field("cid") String cid,
                @Field("notesid") String notesid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestPaymentHistory(@Field("tag") String tag, @Field("cid") String cid,
                @Field("ide") String ide);
        /**
         * Patient id and prescription id are sent together.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestPrescDelete(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("prescid") String prescid);
        /**
         * Offset, paper size and header flag are sent as text.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestPrintOffset(@Field("tag") String tag, @Field("cid") String cid,
                @Field("offset") String offset, @Field("papersize") String papersize,
                @Field("incheader") String incheader);
        /**
         * smsdoctor comes before smspatient. The reschedule dialog passes its doctor flag first to
         * match.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestReschedule(@Field("tag") String tag, @Field("cid") String cid,
                @Field("appid") String appid, @Field("patientid") String patientid,
                @Field("pname") String pname, @Field("pmobile") String pmobile,
                @Field("appdate") String appdate, @Field("doctorname") String doctorname,
                @Field("treatments") String treatments, @Field("smsdoctor") String smsdoctor,
                @Field("smspatient") String smspatient);
        /**
         * No cid: it is keyed by userid.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestResendVerificatoin(@Field("tag") String tag,
                @Field("userid") String userid);
        /**
         * The auto-profile switch, the prefix and the profile id are saved together.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSaveAutoprofile(@Field("tag") String tag, @Field("cid") String cid,
                @Field("isautoprofile") String isautoprofile, @Field("prefix") String prefix,
                @Field("profileid") String profileid);
        /**
         * A name search over the session's patients, paged like getPatients.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSearchPatients(@Field("tag") String tag, @Field("cid") String cid,
                @Field("pname") String pname, @Field("pageno") String pageno);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSendCashShEmail(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("casesheetid") String casesheetid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSendNotesEmail(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("emailid") String emailid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSendPlanEmail(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("planid") String planid);
        /**
         * Sends the message content with the patients and labels to address.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSendSmsContent(@Field("tag") String tag, @Field("cid") String cid,
                @Field("content") String content, @Field("patients") String patients,
                @Field("labels") String labels);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSendSMSPresc(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("prescid") String prescid);
        /**
         * No cid, since signup runs before a session exists.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSignup(@Field("tag") String tag, @Field("uname") String uname,
                @Field("email") String email, @Field("psw") String psw,
                @Field("clinicname") String clinicname, @Field("mobile") String mobile,
                @Field("addr1") String addr1, @Field("addr2") String addr2, @Field("city") String city,
                @Field("pincode") String pincode, @Field("state") String state,
                @Field("country") String country);
        /**
         * The reminder carries the balance and the clinic's name and number.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSmsReminder(@Field("tag") String tag, @Field("cid") String cid,
                @Field("invoiceid") String invoiceid, @Field("patientid") String patientid,
                @Field("balance") String balance, @Field("cname") String cname,
                @Field("cnumber") String cnumber);
        /**
         * start is passed as text, as the caller formats it.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestTrackDetails(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("start") String start);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestTreatPlanDelete(@Field("tag") String tag, @Field("cid") String cid,
                @Field("planid") String planid);
        /**
         * planid comes before patientid, unlike the add call, where patientid comes last.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestTreatPlanUpdate(@Field("tag") String tag, @Field("cid") String cid,
                @Field("planid") String planid, @Field("patientid") String patientid,
                @Field("planname") String planname, @Field("date") String date, @Field("tname") String tname,
                @Field("tprice") String tprice, @Field("tqty") String tqty,
                @Field("tdiscount") String tdiscount, @Field("total") String total,
                @Field("discount") String discount, @Field("tax") String tax,
                @Field("grandtotal") String grandtotal);
        /**
         * A patient picture as text, with its file name.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestUpdateProfilePicture(@Field("tag") String tag, @Field("cid") String cid,
                @Field("patientid") String patientid, @Field("image") String image,
                @Field("filename") String filename);
        /**
         * No cid. It is keyed by userid, verification code and IP address.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestVerification(@Field("tag") String tag, @Field("userid") String userid,
                @Field("code") String code, @Field("ipaddress") String ipaddress);

        // Calls made by the screens and dialogs that complete the app (login, masters, expenses, gallery...).
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestLogin(@Field("tag") String tag, @Field("email") String email,
                @Field("psw") String psw);
        /**
         * getClinicSett calls this synchronously with tag "clinicsettings".
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestClinicSettings(@Field("tag") String tag, @Field("cid") String cid);
        /**
         * The label dialogs post tag "addlables".
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddLabel(@Field("tag") String tag, @Field("cid") String cid,
                @Field("label") String label);
        /**
         * The label dialogs post tag "editlables". The old label comes first, so the server can
         * find the row to rename.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditLabel(@Field("tag") String tag, @Field("cid") String cid,
                @Field("oldlabel") String oldlabel, @Field("label") String label);
        /**
         * The medication dialog posts tag "addmedication" with only the name.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddMedication(@Field("tag") String tag, @Field("cid") String cid,
                @Field("name") String name);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditMedication(@Field("tag") String tag, @Field("cid") String cid,
                @Field("oldname") String oldname, @Field("name") String name);
        /**
         * The add-template dialog posts tag "addprestemplate" with six "" values after the name.
         * Those fields are sent empty, not left out.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddTemplatePresc(@Field("tag") String tag, @Field("cid") String cid,
                @Field("tempname") String tempname, @Field("medication") String medication,
                @Field("dosage") String dosage, @Field("days") String days, @Field("food") String food,
                @Field("description") String description, @Field("totaltablets") String totaltablets);
        /**
         * The tag is built by complaintTag: "addcomplaints", "addfindings" or "adddiagnosis".
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddComplaint(@Field("tag") String tag, @Field("cid") String cid,
                @Field("name") String name);
        /**
         * The tag comes from complaintTag with action "edit". The row id comes before the new
         * name.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditComplaint(@Field("tag") String tag, @Field("cid") String cid,
                @Field("id") String id, @Field("name") String name);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetExpenses(@Field("tag") String tag, @Field("cid") String cid);
        /**
         * Nine fields; the expense key is assigned by the server.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddExpense(@Field("tag") String tag, @Field("cid") String cid,
                @Field("name") String name, @Field("notes") String notes, @Field("date") String date,
                @Field("duedate") String duedate, @Field("billno") String billno,
                @Field("category") String category, @Field("totalamt") String totalamt);
        /**
         * Deletes an expense by ide.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestDeleteExpense(@Field("tag") String tag, @Field("cid") String cid,
                @Field("ide") String ide);
        /**
         * A payment against expense ide, with comment, date, amount and mode.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestExpenseAddPayment(@Field("tag") String tag, @Field("cid") String cid,
                @Field("ide") String ide, @Field("comment") String comment, @Field("date") String date,
                @Field("amount") String amount, @Field("mode") String mode);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetNotifications(@Field("tag") String tag, @Field("cid") String cid);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestSendVendorFeedback(@Field("tag") String tag, @Field("cid") String cid,
                @Field("subject") String subject, @Field("message") String message);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetDoctorProfile(@Field("tag") String tag, @Field("cid") String cid,
                @Field("docid") String docid);
        /**
         * Twelve fields for one doctor's public profile, keyed by docid.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestEditDoctorProfile(@Field("tag") String tag, @Field("cid") String cid,
                @Field("docid") String docid, @Field("name") String name,
                @Field("speciality") String speciality, @Field("qualification") String qualification,
                @Field("experience") String experience, @Field("timing") String timing,
                @Field("unavailabledays") String unavailabledays, @Field("fees") String fees,
                @Field("gender") String gender, @Field("category") String category);
        /**
         * A doctor's photo as text, with its file name.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestUploadDoctorPhoto(@Field("tag") String tag, @Field("cid") String cid,
                @Field("docid") String docid, @Field("image") String image,
                @Field("filename") String filename);
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestGetGallery(@Field("tag") String tag, @Field("cid") String cid);
        /**
         * A gallery image with its description and file name.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestAddGalleryPhoto(@Field("tag") String tag, @Field("cid") String cid,
                @Field("image") String image, @Field("description") String description,
                @Field("filename") String filename);
        /**
         * Deletes a gallery image by its image name.
         */
        @FormUrlEncoded @POST("app/api.php")
        Call<ResponseBody> requestDeleteGalleryPhoto(@Field("tag") String tag, @Field("cid") String cid,
                @Field("imgname") String imgname);
    }

    /** Master list of doctor and clinic specialities. */
    public interface APiSpecialities {
        /**
         * The only GET in this file. It has no form body, no tag and no session id.
         */
        @GET("app/specialities.php")
        Call<ResponseBody> getClinicSpeciality();
    }

    /**
     * Built once by getSslHttpClient, then reused by every Retrofit instance made here.
     */
    private static OkHttpClient httpClient;
    /**
     * Built on first use from the server_url string resource.
     */
    private static Retrofit retrofit;
    /**
     * The real Retrofit service. It is built on the first method call made through a proxy from
     * getApiSerice.
     */
    private static ApiService apiService;
    /**
     * Built by getApiSpeciality on its first call.
     */
    private static APiSpecialities apiSpecialities;

    /** The one HTTP client of the app, shared by Retrofit and the image loaders. */
    public static synchronized OkHttpClient getSslHttpClient() {
        // The check and the build run under the class lock, so threads asking at once still get
        // one client. A connection may take 30 s to open, and a read or write may wait up to 60 s.
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // The relative paths resolve against this base URL, so server_url must end in "/" or
            // Retrofit's builder refuses it. The Application context must be set by the time this
            // first runs.
            retrofit = new Retrofit.Builder()
                    .baseUrl(JithyaNextApp.getContext().getString(R.string.server_url))
                    .client(getSslHttpClient())
                    // replies reach the callbacks on the main thread, where they touch the views
                    .callbackExecutor(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }

    /**
     * Field initialisers call this, receivers' too, which may be built before the Application has
     * set its context: the service is made on its first call, when the server setting can be read.
     */
    public static synchronized ApiService getApiSerice() {
        // Each call returns a new proxy. Its handler forwards every method, Object methods
        // included, to service() with the same arguments. So Retrofit is built on the first method
        // call, not when a field initialiser takes the proxy. Exceptions from the real method come
        // back wrapped by reflection.
        return (ApiService) java.lang.reflect.Proxy.newProxyInstance(ApiService.class.getClassLoader(),
                new Class<?>[]{ApiService.class}, (proxy, method, args) -> method.invoke(service(), args));
    }

    private static synchronized ApiService service() {
        if (apiService == null) {
            // Retrofit makes the implementation once. It is cached so later proxies share it.
            apiService = getRetrofit().create(ApiService.class);
        }
        return apiService;
    }

    public static synchronized APiSpecialities getApiSpeciality() {
        // Unlike getApiSerice, this builds Retrofit at once, so its first call needs the server
        // setting to be readable already.
        if (apiSpecialities == null) {
            apiSpecialities = getRetrofit().create(APiSpecialities.class);
        }
        return apiSpecialities;
    }

    // ---- preferences, roles, dates, toasts, the shared dialogs and the background pulls ----
    private static final String TAG = "ApiServiceFactory";
    /** Display order of the app's date fields and of the stored sync and install dates. */
    private static final String DISPLAY_DATE = "dd-MM-yyyy";
    /**
     * The year-first pattern. parseDate picks it when the first field has four characters.
     */
    private static final String MYSQL_DATE = "yyyy-MM-dd";
    /**
     * Month as a name, in the default locale, for the labels shown on screen.
     */
    private static final String MONTH_DATE = "dd MMM yyyy";
    /** Start of the default report range: this many days before today. */
    private static final int REPORT_DAYS_BEFORE = 7;
    /** Page size of the dashboardpats patient list. */
    private static final int PATIENT_PAGE_SIZE = 6;

    /**
     * Null until setmCredential runs. The reschedule dialog checks it, and MoveCalendarEvent reads
     * it on its worker thread.
     */
    private static GoogleAccountCredential mCredential;

    // ---------------------------------------------------------------- preferences

    /** Session preferences: sessionid, cname, cemail, phonecode, installdate, trialdays, switches. */
    public static SharedPreferences getPreferences(Context context) {
        // One private preferences file holds every session key. clearPreferences wipes it on
        // logout.
        return context.getSharedPreferences("jithya", Context.MODE_PRIVATE);
    }

    public static String getsessionId(Context context) {
        // Null before login and after logout. Callers pass it straight to the API as cid.
        return getPreferences(context).getString("sessionid", null);
    }

    /** The "doctors" file; docNames holds the last dashboard (Dashboardapp) JSON. */
    public static SharedPreferences getDoctorPreferences(Context context) {
        // A second file keeps the large dashboard JSON apart from the small session keys.
        return context.getSharedPreferences("doctors", Context.MODE_PRIVATE);
    }

    public static void storeDoctorPreferences(String docNames, Context context) {
        // commit writes at once and replaces the whole docNames value. storeDocAddedPreferences is
        // the merging variant.
        getDoctorPreferences(context).edit().putString("docNames", docNames).commit();
    }

    /**
     * Merges the top-level keys of the given JSON (a DocTreatModels or a full Dashboardapp) into
     * the stored docNames, so the keys it lacks (clidetails, country codes, ...) are kept.
     */
    public static void storeDocAddedPreferences(String json, Context context) {
        try {
            String stored = getDoctorPreferences(context).getString("docNames", null);
            // With nothing stored yet, the merge starts from an empty object, so the result is
            // just the added keys.
            JSONObject merged = stored == null ? new JSONObject() : new JSONObject(stored);
            JSONObject added = new JSONObject(json);
            Iterator<String> keys = added.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Top-level keys replace each other whole. For example, stored
                // {"doctors":[A],"clidetails":{…}} plus added {"doctors":[A,B]} gives doctors
                // [A,B] with clidetails kept; lists are never merged item by item.
                merged.put(key, added.get(key));
            }
            storeDoctorPreferences(merged.toString(), context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Caller-ID switch: "ON", "OFF" or null when never set. */
    public static String getSettingPreferences(Context context) {
        // Null means never set, so callers can tell a first run from an explicit "OFF".
        return getPreferences(context).getString("callerid", null);
    }

    public static void storeSettingPreferences(String value, Context context) {
        // commit makes the value readable by the next getSettingPreferences at once.
        getPreferences(context).edit().putString("callerid", value).commit();
    }

    /** Google Calendar sync switch: "ON", "OFF" or null when never set. */
    public static String getCalendarSyncPref(Context context) {
        return getPreferences(context).getString("calendarsync", null);
    }

    public static void storeCalendarSyncPref(String value, Context context) {
        // Like the caller-ID switch: stored as given, with no check that it is "ON" or "OFF".
        getPreferences(context).edit().putString("calendarsync", value).commit();
    }

    /** Day of the last sync (dd-MM-yyyy), null before the first one. */
    public static String getSyncDatePreference(Context context) {
        return getPreferences(context).getString("syncdate", null);
    }

    public static void storeSyncDatePrefe(Context context) {
        // Overwrites any earlier day with today's dd-MM-yyyy text.
        getPreferences(context).edit().putString("syncdate", getCurrentDate()).commit();
    }

    /** JSON of the patient whose profile is reopened after the dashboard restarts itself. */
    public static void storeProfileSelect(String patientJson, Context context) {
        // Stored as a string. The caller decides what JSON goes in and reads it back with
        // getProfileSelect.
        getPreferences(context).edit().putString("profileselect", patientJson).commit();
    }

    public static String getProfileSelect(Context context) {
        return getPreferences(context).getString("profileselect", null);
    }

    /** Trial start (dd-MM-yyyy) as login stored it; null means no trial limit. */
    public static String getInstalledDate(Context context) {
        return getPreferences(context).getString("installdate", null);
    }

    /** Trial length in days (integer text) as login stored it. */
    public static String getTrialDays(Context context) {
        return getPreferences(context).getString("trialdays", null);
    }

    /** Sends the stored push token (kept by SplashActivity) to the server for this session. */
    public static void getFcmPreference(Context context) {
        // The token lives in another preferences file, named after SplashActivity's simple class
        // name. A missing token reads as "", so the isEmpty check covers both cases.
        String token = context.getSharedPreferences(SplashActivity.class.getSimpleName(), Context.MODE_PRIVATE)
                .getString(SplashActivity.PROPERTY_REG_ID, "");
        String sessionId = getsessionId(context);
        // Needs a token, a logged-in session and a live network. If any is missing, nothing is
        // sent and nothing is retried.
        if (token.isEmpty() || sessionId == null || !isNetworkAvailable(context)) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tag", "token");
        map.put("token", token);
        map.put("cid", sessionId);
        // Posted through AsyncHttpPost to settings.php, outside Retrofit. The reply is not looked
        // at here.
        new AsyncHttpPost(map, context).execute(context.getString(R.string.server_url) + "app/settings.php");
    }

    /** Logout: drops the stored preferences and the locally cached clinic data, then opens the login screen. */
    public static void clearPreferences(Context context) {
        // Both preference files are cleared before the tables, so a crash partway still leaves no
        // session id behind.
        getPreferences(context).edit().clear().commit();
        getDoctorPreferences(context).edit().clear().commit();
        // Each local table is emptied, so the next login does not see the previous clinic's cached
        // rows.
        new ClidetailsDbAdapter().deleteClidetails();
        new DoctorsDbAdatper().deleteDoc();
        new TreateMentsDbAdapter().deleteTreat();
        new PatientDbAdapter().deletePatients();
        new AppoinmentDbAdapter().deleteAppointments();
        new PaymentsDbAdapter().deletePayments();
        new TreatPlanDbAdapter().deleteTreatPlans();
        new CaseSheetDbAdapter().deleteCaseSheets();
        new InvoiceDbAdapter(context).deleteInvoices();
        new NotesDbAdapter().deleteNotes();
        new PrescDbAdapter().deletePresctiptions();
        new PrescTempDbAdapter().deletePresctiptions();
        Intent login = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-Activity context start the screen, and CLEAR_TASK removes the old
        // screens, so Back cannot return into the logged-out session.
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(login);
    }

    /**
     * Role of the stored clinic row: 0 appsrole, 1 settingsrole, 2 ehrrole, 3 accountsrole,
     * 4 profilerole, 5 groupflag. Null when no clinic row is stored.
     */
    public static String getRole(int index) {
        // Reads the stored clinic row on every call; no role is cached here.
        Clidetail clidetail = new ClidetailsDbAdapter().getClidetail();
        if (clidetail == null) {
            return null;
        }
        switch (index) {
            case 0: return clidetail.getAppsrole();
            case 1: return clidetail.getSettingsrole();
            case 2: return clidetail.getEhrrole();
            case 3: return clidetail.getAccountsrole();
            case 4: return clidetail.getProfilerole();
            case 5: return clidetail.getGroupflag();
            // An index outside 0–5 gives null, the same as having no clinic row.
            default: return null;
        }
    }

    public static GoogleAccountCredential getmCredential() {
        return mCredential;
    }

    public static void setmCredential(GoogleAccountCredential credential) {
        mCredential = credential;
    }

    // ---------------------------------------------------------------- device, toasts

    public static void showToast(Context context, String message) {
        // Short duration. showMsgToast below is the long variant for longer messages.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMsgToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showToastNotInternet(Context context, String message) {
        // Behaves exactly like showToast. It exists only as a separate name for callers.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context) {
        // A non-Activity context has no window to take focus from, so the call does nothing.
        if (!(context instanceof Activity)) {
            return;
        }
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        View view = ((Activity) context).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Null when there is no network at all. isConnected is false while a network is still
        // connecting.
        return info != null && info.isConnected();
    }

    /** 1 wifi, 2 mobile or other, 0 not connected. */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi (mobile, ethernet and so on) reports 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** True when RECORD_AUDIO is granted; otherwise asks for it with requestCode and returns false. */
    public static boolean checkRecordAudipPerm(Context context, int requestCode) {
        // The check works with any Context. Only the request below needs an Activity.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // The cast is unconditional, so context must be an Activity. The answer comes later, in
        // that Activity's onRequestPermissionsResult with the same requestCode.
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
        return false;
    }

    /** No analytics library is part of the app; the screen view is logged. */
    public static void sendAnayticsEvent(Context context, String screenName) {
        // Only a debug log line under this class's tag; nothing leaves the device.
        Log.d(TAG, "screen " + screenName);
    }

    // ---------------------------------------------------------------- dates

    /** Today as dd-MM-yyyy. */
    public static String getCurrentDate() {
        // A new formatter per call, in the default locale and time zone, so callers on different
        // threads never share a SimpleDateFormat.
        return new SimpleDateFormat(DISPLAY_DATE).format(new Date());
    }

    /** Today as yyyy-MM-dd (the appointments' rawdate). */
    public static String getCurrentDateReverseFormat() {
        // The same as getCurrentDate, but year-first, which is the order the local rawdate column
        // uses.
        return new SimpleDateFormat(MYSQL_DATE).format(new Date());
    }

    /** Start of the default report range, dd-MM-yyyy. */
    public static String getBeforDaysDate() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls back across month and year ends. Seven days before the 3rd of a month
        // lands in the last week of the month before.
        calendar.add(Calendar.DAY_OF_MONTH, -REPORT_DAYS_BEFORE);
        return new SimpleDateFormat(DISPLAY_DATE).format(calendar.getTime());
    }

    /**
     * Reads the date part (before any space) of a year-first (yyyy-M-d) or day-first (d-M-yyyy)
     * date, with "-" or "/" separators. Null when the text is neither.
     */
    private static Date parseDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        // Only the text before the first space counts, so any time part is dropped. "/" becomes
        // "-", so both separators parse with the same two patterns.
        String day = date.trim().split(" ")[0].replace("/", "-");
        String[] fields = day.split("-");
        // Needs exactly three fields. Month-name text such as "05 Mar yyyy" is cut at the space to
        // one field and gives null, so formatDate returns it unchanged.
        if (fields.length != 3) {
            return null;
        }
        try {
            // A four-character first field picks year-first, and anything else is read as
            // day-first. The default lenient parser accepts one-digit days and months like
            // "5-3-yyyy", and rolls over out-of-range values: day 32 of month 1 becomes day 1 of
            // month 2.
            return new SimpleDateFormat(fields[0].length() == 4 ? MYSQL_DATE : DISPLAY_DATE).parse(day);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The date part of date in pattern; text that is no date comes back unchanged. */
    private static String formatDate(String date, String pattern) {
        Date parsed = parseDate(date);
        // Null in gives null out, and so does "", since parseDate returns null and the input comes
        // back as given.
        return parsed == null ? date : new SimpleDateFormat(pattern).format(parsed);
    }

    /** Date in yyyy-MM-dd order, any time part kept as it is. */
    private static String toMysql(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        // Splits at most once, so a time that itself contains spaces stays whole in parts[1].
        String[] parts = dateTime.trim().split(" ", 2);
        String day = formatDate(parts[0], MYSQL_DATE);
        // Only the date part is reformatted. "5-3-yyyy 09:30:00" becomes "yyyy-03-05 09:30:00"
        // with the time untouched.
        return parts.length > 1 ? day + " " + parts[1] : day;
    }

    /** Appointment date or rawdate -> "dd MMM yyyy". */
    public static String changeAppointDate(String date) {
        return formatDate(date, MONTH_DATE);
    }

    /** Case photo date -> "dd MMM yyyy" label of the date filter ("" for no date). */
    public static String changeCasePhotoDatFormate(String date) {
        // Null becomes "", which parseDate rejects, so callers get "" instead of null for photos
        // without a date.
        return formatDate(date == null ? "" : date, MONTH_DATE);
    }

    /** yyyy-MM-dd -> dd-MM-yyyy. */
    public static String changeDateFormate(String date) {
        // Any form parseDate accepts works, not only year-first. Unparseable text comes back
        // unchanged.
        return formatDate(date, DISPLAY_DATE);
    }

    /** dd-MM-yyyy -> yyyy-MM-dd. */
    public static String changeDateFormateRev(String date) {
        // Accepts day-first or year-first text. An already year-first date is returned re-padded.
        return formatDate(date, MYSQL_DATE);
    }

    /** Date -> "dd MMM yyyy"; its own output comes back unchanged. */
    public static String changeDateMonthString(String date) {
        return formatDate(date, MONTH_DATE);
    }

    /** Date with "-" or "/" separators -> "dd MMM yyyy". */
    public static String changeDateMonthStringPresc(String date) {
        return formatDate(date, MONTH_DATE);
    }

    /** Date as stored locally and sorted on: yyyy-MM-dd, a time part kept. */
    public static String changeDateToMysql(String date) {
        return toMysql(date);
    }

    /** "d-M-yyyy HH:mm:ss" (or with "/") -> "yyyy-MM-dd HH:mm:ss". */
    public static String changeMysqlFormate(String dateTime) {
        return toMysql(dateTime);
    }

    /** MySQL date (time ignored) -> dd-MM-yyyy. */
    public static String changeSqlFtoDate(String date) {
        return formatDate(date, DISPLAY_DATE);
    }

    /** Appointment "date HH:mm:ss" (day-first or year-first) as a point in time. */
    public static Date getMysqlFormat(String dateTime) {
        try {
            // The pattern needs seconds, so a bare date, or a time without seconds, fails here and
            // gives null.
            return new SimpleDateFormat(MYSQL_DATE + " HH:mm:ss").parse(toMysql(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    // ---------------------------------------------------------------- screens the dialogs refresh

    /** The added fragment of type, searched through the activity and its fragments' children. */
    private static <T extends Fragment> T findFragment(Context context, Class<T> type) {
        // Only a FragmentActivity owns a support FragmentManager. Any other context gives null.
        if (!(context instanceof FragmentActivity)) {
            return null;
        }
        return findFragment(((FragmentActivity) context).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        // Depth-first: each fragment is tested before its children, in the order getFragments
        // lists them, and the first added match wins.
        for (Fragment fragment : manager.getFragments()) {
            // Null entries and fragments that are not added are skipped, so a removed fragment
            // that is still referenced is never returned.
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T child = findFragment(fragment.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The profile tab on screen: its appointments tab, else the patient details tab. */
    private static boolean isAppointmentsTabShown(Context context) {
        AppointmentsProfileFragment appointments = findFragment(context, AppointmentsProfileFragment.class);
        // isMenuVisible is the test for being the tab on screen. An appointments fragment that is
        // added but hidden counts as not shown.
        return appointments != null && appointments.isMenuVisible();
    }

    /** Reads the reply body; null when there is none. */
    private static String bodyOf(Response<ResponseBody> response) throws IOException {
        // For a non-2xx reply Retrofit leaves body() null, so this returns null and the callers'
        // JSON parsing throws into their catch. string() reads and closes the body, so it may be
        // called once per response.
        return response.body() == null ? null : response.body().string();
    }

    /** Adds a doctor or a treatment to the cached docNames lists. */
    private static void addToDoctorPreferences(Context context, Doctors doctor, Treatment treatment) {
        Gson gson = new Gson();
        // Gson returns null for a null string, so before the first dashboard pull this whole
        // method does nothing.
        Dashboardapp dashboardapp = gson.fromJson(getDoctorPreferences(context).getString("docNames", null), Dashboardapp.class);
        if (dashboardapp == null) {
            return;
        }
        if (doctor != null) {
            // Appended without a duplicate check, so adding the same doctor twice lists it twice.
            dashboardapp.doctors.add(doctor);
        }
        if (treatment != null) {
            dashboardapp.treatments.add(treatment);
        }
        DocTreatModels docTreatModels = new DocTreatModels();
        docTreatModels.setDoctors(dashboardapp.doctors);
        docTreatModels.setTreatments(dashboardapp.treatments);
        // Only the doctors and treatments keys are written back through the merge, so every other
        // cached key survives.
        storeDocAddedPreferences(gson.toJson(docTreatModels, DocTreatModels.class), context);
    }

    // ---------------------------------------------------------------- doctor / treatment dialogs

    /**
     * Add-doctor dialog of the booking forms. mode "isNewAddPatient" refreshes the new-patient
     * form, any other mode the patient profile tab on screen.
     */
    public static void showAddDoctorCustomView(final Context context, final String sessionId, final Doctors doctors, final String mode) {
        // A new Doctors when none is given, so the reply handler always has an object to fill.
        final Doctors doctor = doctors != null ? doctors : new Doctors();
        // autoDismiss(false) keeps the dialog open when a check fails. Each button dismisses it
        // itself.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Add Doctor")
                .customView(R.layout.dialog_add_doctor, true)
                .autoDismiss(false)
                .positiveText(R.string.str_Submit)
                .negativeText(R.string.str_Cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Moves the spinner off its "Add Doctor" row.
                        if (mode.equals("isNewAddPatient")) {
                            AddNewPatientFragment addNewPatient = findFragment(context, AddNewPatientFragment.class);
                            if (addNewPatient != null) addNewPatient.setDoctors();
                        } else {
                            syncDoctorSpinner(context, "Refresh", doctor);
                        }
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        String name = ((EditText) view.findViewById(R.id.input_docName)).getText().toString().trim();
                        String mobile = ((EditText) view.findViewById(R.id.input_mobile)).getText().toString().trim();
                        String email = ((EditText) view.findViewById(R.id.input_email)).getText().toString().trim();
                        String phoneCode = ((CountryCodePicker) view.findViewById(R.id.country_Code_add_doc)).getSelectedCountryNameCode();
                        // The checks run in this order and stop at the first failure. The email is
                        // only required, not checked for format.
                        if (name.equals("")) {
                            showToast(context, context.getString(R.string.required_docName));
                        } else if (mobile.equals("")) {
                            showToast(context, context.getString(R.string.required_mobile));
                        } else if (email.equals("")) {
                            showToast(context, context.getString(R.string.required_email));
                        } else if (!isNetworkAvailable(context)) {
                            showToast(context, context.getString(R.string.msg_connect_internet));
                        } else {
                            // The doctor is filled in before the request is sent. Its id arrives
                            // only with the reply.
                            doctor.setName(name);
                            doctor.setNumber(mobile);
                            doctor.setEmail(email);
                            dialog.dismiss();
                            // clone gives a fresh, unexecuted copy of the call, since a Retrofit
                            // Call may be enqueued or executed only once.
                            getApiSerice().requestAddDoctor("addDoctor", sessionId, name, mobile, email, "", phoneCode).clone()
                                    .enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            try {
                                                JSONObject reply = new JSONObject(bodyOf(response));
                                                // optString yields "" when "ide" is missing, so such
                                                // a reply still stores the doctor, with an empty id.
                                                doctor.setId(reply.optString("ide"));
                                                List<Doctors> list = new ArrayList<Doctors>();
                                                list.add(doctor);
                                                // The local table is written before the cache and
                                                // the screens, so a refreshed screen reading either
                                                // sees the new doctor.
                                                new DoctorsDbAdatper().insertOrUpdate(list);
                                                addToDoctorPreferences(context, doctor, null);
                                                if (mode.equals("isNewAddPatient")) {
                                                    AddNewPatientFragment addNewPatient = findFragment(context, AddNewPatientFragment.class);
                                                    if (addNewPatient != null) addNewPatient.addDoctorAdapter(doctor);
                                                    showToast(context, "Doctor Added Successfully");
                                                } else {
                                                    syncDoctorSpinner(context, "Doctor Added Successfully", doctor);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // A reply that is no JSON, or any error in the steps
                                                // above, ends here. The doctor is then not stored,
                                                // even if the server added it.
                                                showToast(context, "error during");
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            t.printStackTrace();
                                            showToast(context, "error during");
                                        }
                                    });
                        }
                    }
                })
                .build();
        dialog.show();
    }

    /** Hands the doctor to the profile tab on screen (it toasts message). */
    private static void syncDoctorSpinner(Context context, String message, Doctors doctor) {
        // When this is true, isAppointmentsTabShown has already found the fragment, so the lookup
        // below does not return null.
        if (isAppointmentsTabShown(context)) {
            findFragment(context, AppointmentsProfileFragment.class).syncAdatper(message, doctor);
        } else {
            PatientDetailsFragment details = findFragment(context, PatientDetailsFragment.class);
            if (details != null) details.syncAdatper(message, doctor);
        }
    }

    /**
     * Add-treatment dialog of the booking and invoice forms (modes "AddNewApp", "isExistApp",
     * "isSelectPatient", "invoiceAddTreat"). treatment, when given, receives the new entry.
     */
    public static void showAddTreatmentCustomView(final Context context, final String sessionId, final Treatment treatment, final String mode) {
        // A new Treatment when none is given, so the reply handler always has an object to fill.
        showTreatmentDialog(context, sessionId, treatment != null ? treatment : new Treatment(), mode);
    }

    /** Name and price of a new catalogue treatment, posted with addTreatment; mode picks the screen to refresh. */
    private static void showTreatmentDialog(final Context context, final String sessionId, final Treatment treatment, final String mode) {
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Add Treatment")
                .customView(R.layout.dialog_add_treatment, true)
                .autoDismiss(false)
                .positiveText(R.string.str_Submit)
                .negativeText(R.string.str_Cancel)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Moves the patient tab's spinner off its "Add Treatment" row.
                        if (mode.equals("isSelectPatient") && !isAppointmentsTabShown(context)) {
                            PatientDetailsFragment details = findFragment(context, PatientDetailsFragment.class);
                            if (details != null) details.syncSelectTreatmentAdatper("Refresh", treatment);
                        }
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        String name = ((EditText) view.findViewById(R.id.input_treatName)).getText().toString().trim();
                        String price = ((EditText) view.findViewById(R.id.input_treatPrice)).getText().toString().trim();
                        // Name first, then price, then network. The price is not checked for being
                        // a number.
                        if (name.equals("")) {
                            showToast(context, context.getString(R.string.required_treatment));
                        } else if (price.equals("")) {
                            showToast(context, context.getString(R.string.required_treat_price));
                        } else if (!isNetworkAvailable(context)) {
                            showToast(context, context.getString(R.string.msg_connect_internet));
                        } else {
                            treatment.setName(name);
                            treatment.setCost(price);
                            dialog.dismiss();
                            getApiSerice().requestAddTreatment("addTreatment", sessionId, name, price).clone()
                                    .enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            try {
                                                JSONObject reply = new JSONObject(bodyOf(response));
                                                // As with doctors, a reply without "ide" stores the
                                                // treatment with an empty id.
                                                treatment.setId(reply.optString("ide"));
                                                List<Treatment> list = new ArrayList<Treatment>();
                                                list.add(treatment);
                                                new TreateMentsDbAdapter().insertOrUpdate(list);
                                                addToDoctorPreferences(context, null, treatment);
                                                showToast(context, "Treatment Added Successfully");
                                                // Runs after the table and the cache are written, so
                                                // each refreshed list reads the new treatment.
                                                onTreatmentAdded(context, mode, treatment);
                                            } catch (Exception e) {
                                                // A failed parse is only printed. No toast follows,
                                                // and the screen is not refreshed.
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            t.printStackTrace();
                                        }
                                    });
                        }
                    }
                })
                .build();
        dialog.show();
    }

    /** Refreshes the treatment list or spinner of the screen that opened the dialog. */
    private static void onTreatmentAdded(Context context, String mode, Treatment treatment) {
        // The DashboardActivity's current fragment, or null in any other activity, so the
        // instanceof tests below fail and the fragment search is used.
        Fragment current = context instanceof DashboardActivity ? ((DashboardActivity) context).fragment : null;
        // A mode matching none of these branches stores the treatment but refreshes no screen.
        if (mode.equals("AddNewApp")) {
            AddNewPatientFragment addNewPatient = findFragment(context, AddNewPatientFragment.class);
            if (addNewPatient != null) addNewPatient.addTreatmentsAdapter(treatment.getName());
        } else if (mode.equals("isExistApp")) {
            ExistingAddPatientFragment existing = findFragment(context, ExistingAddPatientFragment.class);
            if (existing != null) existing.addTreatmentsAdapter(treatment.getName());
        } else if (mode.equals("isSelectPatient")) {
            if (isAppointmentsTabShown(context)) {
                findFragment(context, AppointmentsProfileFragment.class).addSelectTreatmentsAdapter(treatment.getName());
            } else {
                PatientDetailsFragment details = findFragment(context, PatientDetailsFragment.class);
                if (details != null) details.addSelectTreatmentsAdapter(treatment.getName());
            }
        } else if (mode.equals("invoiceAddTreat")) {
            // The form that is open takes priority. Otherwise the list fragment is searched for
            // anywhere in the activity.
            if (current instanceof InvoiceSelectTreatFragment) {
                ((InvoiceSelectTreatFragment) current).setTreatmentAdapter();
            } else {
                AccountsFragment accounts = findFragment(context, AccountsFragment.class);
                if (accounts != null) accounts.setTreatmentAdapter();
            }
        } else if (mode.equals("addTreat")) {
            if (current instanceof NewPrescription) {
                ((NewPrescription) current).setPrescTreatAdapter();
            } else {
                PrescriptionFragment prescription = findFragment(context, PrescriptionFragment.class);
                if (prescription != null) prescription.setAddTreatAdapter();
            }
        } else if (mode.equals("addCaseSheetTreat")) {
            if (current instanceof CaseSheetNewFragment) {
                ((CaseSheetNewFragment) current).setSeletTreat();
            } else {
                CaseSheetFragment caseSheet = findFragment(context, CaseSheetFragment.class);
                if (caseSheet != null) caseSheet.setTreatmentAdapter();
            }
        } else if (mode.equals("addTreatPlanTreat")) {
            if (current instanceof TreatmentPlanNewFragment) {
                ((TreatmentPlanNewFragment) current).setSelectTreatment();
            } else {
                TreatmentPlanFragment plan = findFragment(context, TreatmentPlanFragment.class);
                if (plan != null) plan.setSelectTreatmentAdapter();
            }
        }
    }

    // ---------------------------------------------------------------- medication / template / complaint dialogs

    /** One-line input dialog; onName receives the trimmed, non-empty text. */
    private static void showNameDialog(final Context context, String title, String prefill, final NameCallback onName) {
        // The false flag keeps Submit disabled while the field is empty. Whitespace-only input
        // gets through and is trimmed to "" below. The dialog closes on Submit even when a toast
        // reports a problem.
        new MaterialDialog.Builder(context)
                .title(title)
                .input("Name", prefill, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                        String name = input.toString().trim();
                        if (name.equals("")) {
                            showToast(context, "Please enter name");
                        } else if (!isNetworkAvailable(context)) {
                            showToast(context, context.getString(R.string.msg_connect_internet));
                        } else {
                            // Runs on the main thread inside the dialog callback, so onName may
                            // touch views directly.
                            onName.onName(name);
                        }
                    }
                })
                .positiveText(R.string.str_Submit)
                .negativeText(R.string.str_Cancel)
                .show();
    }

    private interface NameCallback {
        /**
         * Receives the trimmed, non-empty name once the network check has passed.
         */
        void onName(String name);
    }

    /** Callback that hands a successful ("success":"Success") JSON reply to onSuccess and toasts any error. */
    private static Callback<ResponseBody> successCallback(final Context context, final ReplyCallback onSuccess) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject reply = new JSONObject(bodyOf(response));
                    // An exact, case-sensitive match: a reply with "success":"success", or one
                    // without the key, counts as an error.
                    if (reply.optString("success").equals("Success")) {
                        onSuccess.onReply(reply);
                    } else {
                        // The server's "error" text is shown when present, else a generic message.
                        showToast(context, reply.optString("error", "error during"));
                    }
                } catch (Exception e) {
                    // Errors thrown by onReply also land here, such as a JSONException or a failed
                    // cast to the expected fragment. They are only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure is only printed. The user sees no toast.
                t.printStackTrace();
            }
        };
    }

    private interface ReplyCallback {
        /**
         * May throw JSONException. successCallback catches it and only prints it.
         */
        void onReply(JSONObject reply) throws JSONException;
    }

    /** Server tag of a complaint list: "Chief Complaint", "new Findings" or "new Diagnosis". */
    private static String complaintTag(String action, String kind) {
        // complaintTag("add", "new Findings") gives "addfindings". Any kind that is neither
        // findings nor diagnosis, "Chief Complaint" included, gives "addcomplaints".
        if (kind.equals("new Findings")) {
            return action + "findings";
        } else if (kind.equals("new Diagnosis")) {
            return action + "diagnosis";
        }
        return action + "complaints";
    }

    /** Reloads the settings tab of the complaint list kind. */
    private static void refreshComplaintTab(String kind) {
        if (kind.equals("new Findings")) {
            // These tab fragments are static fields of NotesPagerAdapter, so they must be set
            // before a settings-mode reply arrives.
            NotesPagerAdapter.findingsAddEditFragment.setAddFindings();
        } else if (kind.equals("new Diagnosis")) {
            NotesPagerAdapter.diagnosisAddEditFragment.setAddDiagnosis();
        } else {
            NotesPagerAdapter.complaintFragment.setAddComplaints();
        }
    }

    /**
     * Generic add dialog. kind: "addTreat", "addCaseSheetTreat", "addTreatPlanTreat" (catalogue
     * treatment), "addMedica" (medication), "Add Template" (prescription template), "Chief
     * Complaint", "new Findings", "new Diagnosis". mode 1 = the settings lists, 0 = the patient
     * record forms.
     */
    public static void showAddMedicaCustomView(final Context context, final String kind, final int mode) {
        // Read once, so every request started from this dialog uses the same session id.
        final String sessionId = getsessionId(context);
        // The three treatment kinds reuse the treatment dialog. The kind then doubles as the
        // refresh mode in onTreatmentAdded.
        if (kind.equals("addTreat") || kind.equals("addCaseSheetTreat") || kind.equals("addTreatPlanTreat")) {
            showTreatmentDialog(context, sessionId, new Treatment(), kind);
        } else if (kind.equals("addMedica")) {
            showNameDialog(context, "Add Medication", "", new NameCallback() {
                @Override
                public void onName(final String name) {
                    getApiSerice().requestAddMedication("addmedication", sessionId, name).clone()
                            .enqueue(successCallback(context, new ReplyCallback() {
                                @Override
                                public void onReply(JSONObject reply) {
                                    showToast(context, "Medication Added Successfully");
                                    // The cast assumes the dialog was opened from
                                    // DashboardActivity.
                                    Fragment current = ((DashboardActivity) context).fragment;
                                    // Mode 1 assumes the current fragment is a
                                    // PrescriptionTemplate. In mode 0 the open prescription form
                                    // wins over the list.
                                    if (mode == 1) {
                                        ((PrescriptionTemplate) current).showSelectMedication();
                                    } else if (current instanceof NewPrescription) {
                                        ((NewPrescription) current).setMedicationNames(name);
                                    } else {
                                        PrescriptionFragment prescription = findFragment(context, PrescriptionFragment.class);
                                        if (prescription != null) prescription.setMedicationNames(name);
                                    }
                                }
                            }));
                }
            });
        } else if (kind.equals("Add Template")) {
            showNameDialog(context, "Add Template", "", new NameCallback() {
                @Override
                public void onName(final String name) {
                    // The six medication fields are sent as "", present but blank. The template is
                    // filled in later through the edit call.
                    getApiSerice().requestAddTemplatePresc("addprestemplate", sessionId, name, "", "", "", "", "", "").clone()
                            .enqueue(successCallback(context, new ReplyCallback() {
                                @Override
                                public void onReply(JSONObject reply) {
                                    // The new, empty template opens on the medication form; saving it edits it.
                                    PrescriptionTemplate template = (PrescriptionTemplate) ((DashboardActivity) context).fragment;
                                    template.clearMedica();
                                    // The reply's "ide" becomes the new template's id, which the
                                    // later edit call needs.
                                    template.setSelectedTemplate(name, reply.optString("ide"));
                                    template.showMedicationTemplate(0);
                                }
                            }));
                }
            });
        } else {
            // "new Findings" becomes "Add Findings". "Chief Complaint" has no "new " to remove and
            // reads "Add Chief Complaint".
            showNameDialog(context, "Add " + kind.replace("new ", ""), "", new NameCallback() {
                @Override
                public void onName(final String name) {
                    getApiSerice().requestAddComplaint(complaintTag("add", kind), sessionId, name).clone()
                            .enqueue(successCallback(context, new ReplyCallback() {
                                @Override
                                public void onReply(JSONObject reply) {
                                    showToast(context, name + " Added Successfully");
                                    // In settings mode only the matching tab is reloaded, and no
                                    // item is handed to a notes form.
                                    if (mode == 1) {
                                        refreshComplaintTab(kind);
                                        return;
                                    }
                                    Treatment item = new Treatment();
                                    item.setId(reply.optString("ide"));
                                    item.setName(name);
                                    // Marked checked, so the notes form shows the new entry
                                    // already selected.
                                    item.setChecked(true);
                                    Fragment current = ((DashboardActivity) context).fragment;
                                    if (current instanceof NotesAddNewFragment) {
                                        ((NotesAddNewFragment) current).setAddComplaints(item);
                                    } else {
                                        NotesFragment notes = findFragment(context, NotesFragment.class);
                                        if (notes != null) notes.setAddComplaints(item);
                                    }
                                }
                            }));
                }
            });
        }
    }

    /** Renames a complaint / finding / diagnosis (kind as in showAddMedicaCustomView). */
    public static void showEditComplaintsView(final Context context, final String kind, final Treatment item) {
        // The current name fills the field, so an unchanged Submit sends the same name back.
        showNameDialog(context, "Edit " + kind.replace("new ", ""), item.getName(), new NameCallback() {
            @Override
            public void onName(final String name) {
                getApiSerice().requestEditComplaint(complaintTag("edit", kind), getsessionId(context), item.getId(), name).clone()
                        .enqueue(successCallback(context, new ReplyCallback() {
                            @Override
                            public void onReply(JSONObject reply) {
                                // The item is renamed locally only after the server confirms.
                                item.setName(name);
                                showToast(context, name + " Updated Successfully");
                                refreshComplaintTab(kind);
                            }
                        }));
            }
        });
    }

    // ---------------------------------------------------------------- labels

    /** True when name is one of the comma-separated labels, ignoring case. */
    private static boolean hasLabel(String labels, String name) {
        // hasLabel("Fever, VIP", "vip") is true, since each part is trimmed and compared ignoring
        // case. An empty labels string splits to one "" entry, which no name from showNameDialog
        // can match.
        for (String label : labels.split(",")) {
            if (label.trim().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Add / rename a label. title "Add Label" and "Edit Label" (Labels screen, oldLabel = the one
     * renamed) or "Connect Add Label" (Connect screen); labels = the other labels, comma-joined.
     */
    public static void showAddEditLabelView(final Context context, final String title, final String labels, final String oldLabel) {
        // "Connect Add Label" is shown as "Add Label". The other two titles pass through
        // unchanged.
        showNameDialog(context, title.replace("Connect ", ""), oldLabel, new NameCallback() {
            @Override
            public void onName(final String name) {
                // The duplicate check runs only against the labels the caller passed, before any
                // request is made.
                if (hasLabel(labels, name)) {
                    showToast(context, "Label already exists");
                    return;
                }
                String sessionId = getsessionId(context);
                // Any title other than "Edit Label" posts an add, the Connect one included.
                Call<ResponseBody> call = title.equals("Edit Label")
                        ? getApiSerice().requestEditLabel("editlables", sessionId, oldLabel, name)
                        : getApiSerice().requestAddLabel("addlables", sessionId, name);
                call.clone().enqueue(successCallback(context, new ReplyCallback() {
                    @Override
                    public void onReply(JSONObject reply) {
                        showToast(context, title.equals("Edit Label") ? "Label Updated Successfully" : "Label Added Successfully");
                        Treatment label = new Treatment();
                        label.setName(name);
                        if (title.equals("Connect Add Label")) {
                            ConnectFragment connect = findFragment(context, ConnectFragment.class);
                            if (connect != null) connect.addLabelAdapter(label);
                            return;
                        }
                        LabelsFragment labelsFragment = findFragment(context, LabelsFragment.class);
                        if (labelsFragment == null) {
                            return;
                        }
                        if (title.equals("Edit Label")) {
                            // An edit reply carries the full label list under "labels", which
                            // replaces the list. An add appends only the one new label.
                            labelsFragment.setLabelAdapter(reply.optString("labels"));
                        } else {
                            labelsFragment.addLabelAdapter(label);
                        }
                    }
                }));
            }
        });
    }

    /**
     * Add-label dialog of the patient forms: type 5 the profile edit form, 7 the new-patient
     * forms. labels = the existing labels, comma-joined.
     */
    public static void AddLabelFromPatientPro(final Context context, String title, final int type, final String labels) {
        showNameDialog(context, title, "", new NameCallback() {
            @Override
            public void onName(final String name) {
                if (hasLabel(labels, name)) {
                    showToast(context, "Label already exists");
                    return;
                }
                // The same duplicate rule as the Labels screen, with the same "addlables" tag.
                getApiSerice().requestAddLabel("addlables", getsessionId(context), name).clone()
                        .enqueue(successCallback(context, new ReplyCallback() {
                            @Override
                            public void onReply(JSONObject reply) {
                                showToast(context, "Label Added Successfully");
                                Treatment label = new Treatment();
                                label.setName(name);
                                // Type 5 refreshes the profile edit form. Any other type refreshes
                                // both new-patient forms, whichever of them exists.
                                if (type == 5) {
                                    EditPateintProfileFragment edit = findFragment(context, EditPateintProfileFragment.class);
                                    if (edit != null) edit.addLabelAdapter(label);
                                } else {
                                    AddPatientNewFragment add = findFragment(context, AddPatientNewFragment.class);
                                    if (add != null) add.addLabelAdapter(label);
                                    AddNewPatientFragment booking = findFragment(context, AddNewPatientFragment.class);
                                    if (booking != null) booking.addLabelAdapter(label);
                                }
                            }
                        }));
            }
        });
    }

    // ---------------------------------------------------------------- appointments

    /**
     * Reschedule dialog for DashboardActivity.appointmnetItem. mode "profileApp" returns to the
     * patient's appointments, any other mode to the day list of the new date.
     */
    public static void showReschduleCustomView(final Context context, final String sessionId, String doctorName, final String mode) {
        final DashboardActivity dashboardActivity = (DashboardActivity) context;
        // The appointment chosen in the activity. The reply handler changes this object in place
        // before storing it.
        final Appointments appointment = dashboardActivity.getAppointSelectValue();
        // Set to now, so the pickers open at today and the current time, not at the appointment's.
        final Calendar calendar = Calendar.getInstance();
        List<String> doctorNames = new ArrayList<String>();
        // A null doctors list leaves the spinner empty. The submit handler then falls back to the
        // appointment's doctor.
        List<Doctors> doctorsList = new DoctorsDbAdatper().getDoctors();
        if (doctorsList != null) {
            for (Doctors doctor : doctorsList) {
                doctorNames.add(doctor.getName());
            }
        }
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title("Reschedule")
                .customView(R.layout.dialog_reschdule, true)
                .autoDismiss(false)
                .positiveText("Reschedule")
                .negativeText("Cancel")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        View view = dialog.getCustomView();
                        final String date = ((EditText) view.findViewById(R.id.edt_reschdule_date)).getText().toString().trim();
                        final String time = ((EditText) view.findViewById(R.id.edt_reschdule_time)).getText().toString().trim();
                        Spinner doctors = view.findViewById(R.id.spn_reschdule_doctors);
                        // With nothing selected, for example an empty list, the appointment keeps
                        // its current doctor's name.
                        final String doctor = doctors.getSelectedItem() == null ? appointment.getDocname() : doctors.getSelectedItem().toString();
                        String docSms = ((CheckBox) view.findViewById(R.id.chckbox_reschdule_doctor)).isChecked() ? "Y" : "N";
                        String patSms = ((CheckBox) view.findViewById(R.id.chckbox_reschdule_patient)).isChecked() ? "Y" : "N";
                        // Date first, then time, then network. Each failed check returns and
                        // leaves the dialog open.
                        if (date.equals("")) {
                            showToast(context, context.getString(R.string.required_date));
                            return;
                        } else if (time.equals("")) {
                            showToast(context, context.getString(R.string.required_time));
                            return;
                        } else if (!isNetworkAvailable(context)) {
                            showToast(context, context.getString(R.string.msg_connect_internet));
                            return;
                        }
                        dialog.dismiss();
                        // The picker text "5-3-yyyy" and time "09:30" become "5-3-yyyy 09:30:00"
                        // and then "yyyy-03-05 09:30:00".
                        final String newDate = changeMysqlFormate(date + " " + time + ":00");
                        getApiSerice().requestReschedule("rescheduleappointment", sessionId, appointment.getAppid(), appointment.getPatientid(),
                                appointment.getPname(), appointment.getPmobile(), newDate, doctor, appointment.getTreatments(), docSms, patSms).clone()
                                .enqueue(successCallback(context, new ReplyCallback() {
                                    @Override
                                    public void onReply(JSONObject reply) {
                                        appointment.setDate(newDate);
                                        // rawdate is the chosen day in year-first order, which the
                                        // local day lists read.
                                        appointment.setRawdate(changeDateFormateRev(date));
                                        // Start and end times come from the reply, or "" when the
                                        // server omits them.
                                        appointment.setTime(reply.optString("starttime"));
                                        appointment.setEndTime(reply.optString("endtime"));
                                        appointment.setDocname(doctor);
                                        List<Appointments> list = new ArrayList<Appointments>();
                                        list.add(appointment);
                                        // The in-place edits above reach the table through
                                        // insertOrUpdate of this one-item list.
                                        new AppoinmentDbAdapter().insertOrUpdate(list);
                                        // The calendar event is moved only with a chosen account
                                        // and a stored event id. Otherwise only the server and the
                                        // local row change.
                                        if (mCredential != null && mCredential.getSelectedAccountName() != null
                                                && !TextUtils.isEmpty(appointment.getCalendarEveId())) {
                                            new MoveCalendarEvent(appointment.getCalendarEveId(), newDate).execute();
                                        }
                                        showToast(context, "Reschedule Success");
                                        if (mode.equals("profileApp")) {
                                            dashboardActivity.onBackPressed();
                                        } else {
                                            // The round trip pads the picker's "5-3-yyyy" to
                                            // "05-03-yyyy" before the day list is set to it.
                                            dashboardActivity.setRescheuldeDate(changeDateFormate(changeDateFormateRev(date)));
                                            dashboardActivity.updateDisplay(1);
                                        }
                                    }
                                }));
                    }
                })
                .build();
        View view = dialog.getCustomView();
        final EditText edtDate = view.findViewById(R.id.edt_reschdule_date);
        final EditText edtTime = view.findViewById(R.id.edt_reschdule_time);
        Spinner spnDoctors = view.findViewById(R.id.spn_reschdule_doctors);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spn_custom_dropdown, doctorNames);
        adapter.setDropDownViewResource(R.layout.spn_custom_downpopup);
        spnDoctors.setAdapter(adapter);
        // Preselects the given doctor only when that exact name is in the local list. Otherwise
        // the first entry shows.
        if (doctorNames.indexOf(doctorName) >= 0) {
            spnDoctors.setSelection(doctorNames.indexOf(doctorName));
        }
        if (appointment.getDate() != null) {
            // The stored appointment date is shown day-first, with any time dropped.
            edtDate.setText(changeSqlFtoDate(appointment.getDate()));
        }
        // The stored time goes in as it is. The submit handler appends ":00", so it is expected as
        // HH:mm.
        edtTime.setText(appointment.getTime());
        edtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear counts from 0, hence +1. Day and month are not zero-padded;
                        // parseDate accepts that.
                        edtDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                        .show(dashboardActivity.getFragmentManager(), "Datepickerdialog");
            }
        });
        edtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hour, int minute, int second) {
                        // Locale.US keeps the digits ASCII. The hour arrives as 0–23 even though
                        // the picker shows a 12-hour face.
                        edtTime.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false)
                        .show(dashboardActivity.getFragmentManager(), "Timepickerdialog");
            }
        });
        dialog.show();
    }

    /** Moves the appointment's Google Calendar event (account of getmCredential) to its new time. */
    private static class MoveCalendarEvent extends AsyncTask<Void, Void, Void> {
        private final String eventId;
        private final String newDate;

        MoveCalendarEvent(String eventId, String newDate) {
            this.eventId = eventId;
            this.newDate = newDate;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the AsyncTask worker because the Calendar API calls block on the network.
            // Any error is printed, and nothing reports back.
            try {
                com.google.api.services.calendar.Calendar service = new com.google.api.services.calendar.Calendar.Builder(
                        AndroidHttp.newCompatibleTransport(), JacksonFactory.getDefaultInstance(), mCredential)
                        .setRootUrl(JithyaNextApp.getContext().getString(R.string.server_url))
                        .setApplicationName("Jithya").build();
                // The event is fetched and then updated, so its other properties are sent back
                // unchanged.
                Event event = service.events().get("primary", eventId).execute();
                // newDate is parsed by getMysqlFormat. A null from it makes the DateTime
                // constructor throw, which the catch above swallows.
                DateTime start = new DateTime(getMysqlFormat(newDate), TimeZone.getTimeZone("UTC"));
                event.setStart(new EventDateTime().setDateTime(start).setTimeZone("America/Los_Angeles"));
                event.setEnd(new EventDateTime().setDateTime(start).setTimeZone("America/Los_Angeles"));
                service.events().update("primary", eventId, event).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /** Cancels the appointment on the server, drops it locally and returns to the day list. */
    public static void deleteAppointment(final Context context, String sessionId, final String appId) {
        // Unlike the dialogs, this checks the reply's "status" key, not "success".
        getApiSerice().requestDeletAppointment("delApps", sessionId, appId).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject reply = new JSONObject(bodyOf(response));
                    if (reply.optString("status").equals("Success")) {
                        // The local row is removed only after the server confirms, so a failed
                        // cancel keeps it on screen.
                        new AppoinmentDbAdapter().deleteAppointment(appId);
                        showToast(context, "Appointment Cancelled Successfully");
                        // Outside DashboardActivity, only the row and the toast change.
                        if (context instanceof DashboardActivity) {
                            ((DashboardActivity) context).updateDisplay(1);
                        }
                    } else {
                        showToast(context, reply.optString("error", "error during"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    // ---------------------------------------------------------------- background pulls

    /**
     * Fetches the whole dashboard (doctors, treatments, patients, appointments and the deletions)
     * and stores it: docNames and the local tables. done runs afterwards, also on failure.
     */
    private static void pullDashboard(final Context context, final Runnable done) {
        // An empty date with tag "dashboard" asks for the whole dashboard.
        getApiSerice().getAppointments("dashboard", getsessionId(context), "").clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String json = bodyOf(response);
                    // An empty or missing body stores nothing, and done still runs.
                    if (json != null && json.length() > 0) {
                        storeDashboard(context, json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // done runs even when storing threw, so callers always get their follow-up step.
                if (done != null) done.run();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                if (done != null) done.run();
            }
        });
    }

    private static void storeDashboard(Context context, String json) {
        // docNames is replaced whole by the raw reply, not merged. Keys the reply lacks are gone
        // after this.
        Dashboardapp dashboardapp = new Gson().fromJson(json, Dashboardapp.class);
        storeDoctorPreferences(json, context);
        List<Appointments> appointments = new ArrayList<Appointments>();
        if (dashboardapp.dashboardapps != null) {
            // dashboardapps is a list of per-day lists. It is flattened into one list for a single
            // upsert.
            for (List<Appointments> day : dashboardapp.dashboardapps) {
                appointments.addAll(day);
            }
        }
        if (appointments.size() > 0) {
            new AppoinmentDbAdapter().insertOrUpdate(appointments);
        }
        // Deletions run after the inserts, so an appointment listed in both ends up deleted.
        if (dashboardapp.delapps != null && dashboardapp.delapps.size() > 0) {
            new AppoinmentDbAdapter().deleteAppointments(dashboardapp.delapps);
        }
        if (dashboardapp.patients != null && dashboardapp.patients.size() > 0) {
            new PatientDbAdapter().insertOrUpdate(dashboardapp.patients);
        }
        if (dashboardapp.delpats != null && dashboardapp.delpats.size() > 0) {
            new PatientDbAdapter().deletePatients(dashboardapp.delpats);
        }
        // Empty or missing lists are skipped, so a reply without doctors leaves the cached doctors
        // as they were.
        if (dashboardapp.doctors != null && dashboardapp.doctors.size() > 0) {
            new DoctorsDbAdatper().insertOrUpdate(dashboardapp.doctors);
        }
        if (dashboardapp.treatments != null && dashboardapp.treatments.size() > 0) {
            new TreateMentsDbAdapter().insertOrUpdate(dashboardapp.treatments);
        }
    }

    /** Background sync of the dashboard data; the sync date is stored once it is in. */
    public static void pullDetails(final Context context) {
        // done also runs after a failed request, so the sync date is written then too.
        pullDashboard(context, new Runnable() {
            @Override
            public void run() {
                storeSyncDatePrefe(context);
            }
        });
    }

    /** Refreshes the cached doctors and treatments (docNames and their tables), then the Settings list. */
    public static void pullDocANDTreatDetails(final Context context) {
        pullDashboard(context, new Runnable() {
            @Override
            public void run() {
                SettingsFragment settings = findFragment(context, SettingsFragment.class);
                if (settings != null) settings.setAdapter();
            }
        });
    }

    /** Loads the booking form's doctors and treatments, then stops the booking screen's shimmer. */
    public static void getExtraAppDetails(final Context context) {
        pullDashboard(context, new Runnable() {
            @Override
            public void run() {
                ApointmentAddExistFragment booking = findFragment(context, ApointmentAddExistFragment.class);
                if (booking != null) booking.stopLoaderAnimation();
            }
        });
    }

    /**
     * Downloads every page of the patient list into the patients table, from page (null = "1"),
     * then refreshes the caller: "ConnectPatient" or "ExistAddPatient".
     */
    public static void pullPatientDetails(final Context context, final String caller, String page) {
        // Page numbers are one-based text. Null starts from the first page.
        final String pageNo = page == null ? "1" : page;
        getApiSerice().getPatients("dashboardpats", getsessionId(context), pageNo).clone().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int count = 0;
                try {
                    // A body that fails to parse leaves count at 0, so the chain stops after this
                    // page and the caller is refreshed.
                    PateintSearchModels models = new Gson().fromJson(bodyOf(response), PateintSearchModels.class);
                    if (models.getPatientModelList() != null && models.getPatientModelList().size() > 0) {
                        new PatientDbAdapter().insertOrUpdate(models.getPatientModelList());
                        // The total comes from the first entry of pCounts. An empty page skips
                        // this and leaves count at 0.
                        count = Integer.valueOf(models.getpCounts().get(0).getCnt());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int next = Integer.valueOf(pageNo) + 1;
                // With 14 patients: page 1 gives 6 < 14, so page 2 is fetched; page 2 gives 12 <
                // 14, so page 3; page 3 gives 18 ≥ 14, so the caller is refreshed.
                if (Integer.valueOf(pageNo) * PATIENT_PAGE_SIZE < count) {
                    // The next page is requested only from this reply, so pages are fetched
                    // strictly one after another.
                    pullPatientDetails(context, caller, String.valueOf(next));
                } else {
                    showPulledPatients(context, caller);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed page stops the chain here, and the caller is not refreshed.
                t.printStackTrace();
            }
        });
    }

    private static void showPulledPatients(Context context, String caller) {
        // Any other caller string stores the pages but refreshes no screen.
        if (caller.equals("ConnectPatient")) {
            ConnectFragment connect = findFragment(context, ConnectFragment.class);
            // The Connect screen gets the whole stored table, not only the pages just fetched.
            List<PatientModel> patients = new PatientDbAdapter(context).getPatients();
            if (connect != null && patients != null) connect.setPatientAdapter(patients);
        } else if (caller.equals("ExistAddPatient")) {
            ExistingAddPatientFragment existing = findFragment(context, ExistingAddPatientFragment.class);
            if (existing != null) existing.initSelectPatientViews();
        }
    }

    /**
     * The clinic record (Clidetail JSON) of this session, or null. Blocks the caller for at most
     * 15 seconds; the request itself runs on a worker thread.
     */
    public static String getClinicSett(Context context) {
        final String sessionId = getsessionId(context);
        // A one-off executor just for this request, shut down in finally.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // get waits at most 15 s. A timeout, an interruption or a failed request all end in
            // the catch and give null.
            return executor.submit(new Callable<String>() {
                @Override
                public String call() throws Exception {
                    // execute is synchronous. Running it on the worker keeps the network call off
                    // the calling thread, which may be the main thread.
                    return bodyOf(getApiSerice().requestClinicSettings("clinicsettings", sessionId).execute());
                }
            }).get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // shutdown does not interrupt a running request. After a timeout it may still finish
            // in the background, and its result is dropped.
            executor.shutdown();
        }
    }
}
