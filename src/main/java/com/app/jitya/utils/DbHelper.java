/*
 * Defines the local SQLite schema as string constants: table names, column keys shared by several
 * tables, and one nested class per table that pairs that table's keys with its CREATE TABLE
 * statement. Nothing here runs SQL, so other code must execute each CREATE string and use the same
 * keys when it reads or writes rows. Only ClinicTable builds its column list from its own
 * constants; in every other table a key and the column it names are separate literals, so editing
 * one does not change the other. Every column is TEXT except the profileimg BLOB columns, so
 * SQLite stores numbers written to them as text.
 */
package com.app.jitya.utils;

public class DbHelper {
	/******* Table Names *******/
	public static final String TABLE_CLINIC = "Clidetail";
	/**
	 * Only TABLE_CLINIC, TABLE_APPOINTMENTS and TABLE_TEMPLATES are concatenated into a CREATE
	 * statement. The other tables are named again as literals inside their CREATE strings, so a
	 * rename must change both places.
	 */
	public static final String TABLE_APPOINTMENTS = "dashboardapps";
	public static final String TABLE_PATIENTS = "patients";
	public static final String TABLE_DOCTORS = "doctors";
	public static final String TABLE_TREATMENTS = "treatments";
	public static final String TABLE_TREATPLAN = "tbl_treatplan";
	public static final String TABLE_CASESHEET = "tbl_casesheet";
	public static final String TABLE_NOTES = "tbl_notes";
	public static final String TABLE_PRESC = "tbl_presc";
	public static final String TABLE_INVOICE = "tbl_invoice";
	public static final String TABLE_PAYMENTS = "tbl_payments";
	public static final String TABLE_CASE_PHOTOS = "casephotos";
	public static final String TABLE_TEMPLATES = "tbl_templates";

	/******* Shared column names ********/
	public static final String KEY_ID = "id";
	/**
	 * Several CREATE statements reuse these keys as literal column names: name appears in the
	 * patients, treatments, doctors and templates tables, and date appears in the appointment,
	 * plan, case sheet, prescription, notes and payments tables.
	 */
	public static final String KEY_NAME = "name";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_DATE = "date";

	/******* Patient column names ********/
	public static final String KEY_DHISTORY = "dhistory";
	/**
	 * Together with KEY_DHISTORY above, these keys name columns that only the patients table
	 * declares.
	 */
	public static final String KEY_MOILE1 = "mobile1";
	public static final String KEY_MSHISTORY = "mhistory";
	public static final String KEY_OCCUPATION = "occupation";
	public static final String KEY_ALLERGIES = "allergies";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_PHONE1 = "phone1";

	/******* Doctor column names ********/
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_QUALIFICATION= "qualification";
	public static final String KEY_FEES= "fees";
	public static final String KEY_TIMING= "timing";
	public static final String KEY_EXPERIENCE= "experience";
	public static final String KEY_SPECIALITY= "speciality";
	public static final String KEY_GENDER= "gender";
	/**
	 * The value is number, not mobile. Both the doctors and patients tables declare that column.
	 */
	public static final String KEY_MOBILE= "number";
	/**
	 * profileimg is the BLOB column in the appointments, patients and casephotos tables. The
	 * doctors table has no such column.
	 */
	public static final String KEY_IMAGE= "profileimg";
	public static final String KEY_FILENAME= "filename";
	public static final String KEY_APPMNT_COLOR= "color";
	public static final String KEY_UNAVAILALEDAYS= "unavailabledays";

	/******* Appointments Table's Columns names  ********/
	public class AppointmentTable {
		/**
		 * The appointments CREATE statement also declares patientid, profileid, jithyaid, date and
		 * profileimg. Their keys live in PatientsTable and the outer class, not here.
		 */
		public static final String KEY_APP_ID = "appid";
		public static final String KEY_PATIENT_NAME = "pname";
		public static final String KEY_PATIENT_MOILE = "pmobile";
		public static final String KEY_RAW_DATE = "rawdate";
		public static final String KEY_TIME = "time";
		public static final String KEY_DOC_ID = "docid";
		public static final String KEY_DOC_NAME = "docname";
		public static final String KEY_STATUS = "status";
		public static final String KEY_WAITING_START = "waitingStart";
		public static final String KEY_WAITING_END = "waiting_end";
		public static final String KEY_PROGRESS_START= "progressStart";
		public static final String KEY_PROGRESS_END = "progressEnd";
		public static final String KEY_END_TIME = "endTime";
		public static final String KEY_CALENDAR_EVE_ID = "calendarEveId";
		/**
		 * This holds the same string as TABLE_TREATMENTS, but here it names a TEXT column of the
		 * appointments table.
		 */
		public static final String KEY_TREATMENTS = "treatments";
		public static final String KEY_IMAGE_URL = "imgUrl";


		/**
		 * appid is the primary key, so a second row with the same appid conflicts. calendarEveId
		 * is NOT NULL, so an insert that omits it fails. The column order differs from the key
		 * order (endTime precedes progressEnd), which only matters to inserts that rely on
		 * position.
		 */
		public static final String CREATE_APPPOINTMENTS_TABLE =
				"CREATE TABLE" + " " +TABLE_APPOINTMENTS +"("
						+"appid TEXT PRIMARY KEY"  +","
						+"patientid TEXT" +         ","
						+"pname TEXT" +               ","
						+"pmobile TEXT" +             ","
						+"profileid TEXT" +           ","
						+"jithyaid TEXT" +            ","
						+"docid TEXT" +               ","
						+"docname TEXT" +             ","
						+"date TEXT" +                ","
						+"rawdate TEXT" +                ","
						+"time TEXT" +              ","
						+"status TEXT" +		       ","
						+"waitingStart TEXT" +		   ","
						+"waiting_end TEXT" +           ","
						+"progressStart TEXT" +	 ","
						+"endTime TEXT" +                ","
						+"progressEnd TEXT" +		  ","
						+"treatments TEXT" +		   ","
						+"imgUrl TEXT" +            ","
						+"profileimg BLOB" + ","
						+"calendarEveId TEXT NOT NULL"
						+")";						   
						
	}
	/**
	 * The patients table has no primary key, so SQLite accepts several rows with the same
	 * patientid. An update or delete filtered on patientid affects all of them.
	 */
	public class PatientsTable {
		public static final String KEY_PATIENT_ID = "patientid";
		public static final String KEY_SEX = "sex";
		public static final String KEY_DOB = "dob";
		public static final String KEY_MALERT = "malert";
		public static final String KEY_AGE = "age";
		public static final String KEY_PROFILE_ID = "profileid";
		public static final String KEY_JITHYA_ID = "jithyaid";
		public static final String KEY_BGROUP = "bgroup";
		public static final String KEY_PREMAILNDER = "premainder";
		public static final String KEY_CREATED_TIME = "createdtime";
		public static final String KEY_PatientIMG_URL = "imgurl";
		public static final String KEY_LABEL = "label";


		/**
		 * address1, address2 and city have no key in this class. The same strings are
		 * ClinicTable's address and city keys, and number is the outer KEY_MOBILE.
		 */
		public static final String CREATE_PATIENTS_TABLE =
				"CREATE TABLE patients(patientid TEXT,name TEXT,number TEXT,email TEXT,address1 TEXT," +
						"address2 TEXT,sex TEXT,dob TEXT,malert TEXT,city TEXT," +
						"age TEXT,profileid TEXT,jithyaid TEXT,bgroup TEXT,premainder TEXT," +
						"createdtime TEXT,imgurl TEXT,profileimg BLOB,label TEXT,dhistory TEXT," +
						"mobile1 TEXT,mhistory TEXT,occupation TEXT,allergies TEXT,phone TEXT," +
						"phone1 TEXT)";
	}
	public class TreatmentsTable {
		public static final String KEY_TREATMENT_COST = "cost";


		/**
		 * There is no constraint, so ids may repeat. cost is TEXT, so ORDER BY cost compares
		 * strings: '100' sorts before '20'.
		 */
		public static final String CREATE_TREATMENTS_TABLE =
				"CREATE TABLE treatments(id TEXT,name TEXT,cost TEXT)";

	}

	/**
	 * The doctors table has no primary key. Its color, unavailabledays and number columns match
	 * the outer KEY_APPMNT_COLOR, KEY_UNAVAILALEDAYS and KEY_MOBILE.
	 */
	public class DoctorsTable {
		public static final String CREATE_DOCTORS_TABLE =
				"CREATE TABLE doctors(id TEXT,name TEXT,email TEXT,color TEXT,category TEXT,speciality TEXT,timing TEXT" +
						",experience TEXT" +
						",qualification TEXT" +
						",unavailabledays TEXT"+
						",fees TEXT"+
						",filename TEXT"+
						",gender TEXT"+
						",number TEXT)";

	}
	public class ClinicTable {
		/**
		 * This KEY_ID hides the outer KEY_ID. ClinicTable.KEY_ID and the CREATE below use
		 * clinicid, while DbHelper.KEY_ID is id.
		 */
		public static final String KEY_ID= "clinicid";
		public static final String KEY_CLINIC_NAME= "cname";
		public static final String KEY_CLINIC_ADDR_1= "address1";
		public static final String KEY_CLINIC_ADDR_2= "address2";
		public static final String KEY_CLINIC_AREA= "area";
		public static final String KEY_CLINIC_CITY= "city";
		public static final String KEY_CLINIC_STATE= "state";
		public static final String KEY_CLINIC_PINCODE= "pincode";
		public static final String KEY_CLINIC_L_NUMBER= "lnumber";
		public static final String KEY_CLINIC_CNUMBER= "cnumber";
		public static final String KEY_CLINIC_LAT= "lat";
		public static final String KEY_CLINIC_LONG= "long";
		public static final String KEY_CLINIC_EMAIL= "email";
		public static final String KEY_CLINIC_LANDMARK= "landmark";
		public static final String KEY_CLINIC_COUNTRY= "country";
		public static final String KEY_CLINIC_WEBSITE = "website";
		public static final String KEY_CLINIC_GROUP_FLAG = "groupflag";
		public static final String KEY_SESSION_ID= "sessionid";
		public static final String KEY_CLINIC_SPECIALITY = "speciality";
		public static final String KEY_CLINIC_SMSNUMBER = "smsnumber";
		public static final String KEY_CLINIC_PHONECODE = "phonecode";

		public static final String KEY_CLINIC_SETTINGS_ROLE = "settingsrole";
		public static final String KEY_CLINIC_APP_ROLE = "appsrole";
		public static final String KEY_CLINIC_EHR_ROLE = "ehrrole";
		public static final String KEY_CLINIC_ACCOUNTS_ROLE = "accountsrole";
		public static final String KEY_CLINIC_PROFILE_ROLE = "profilerole";
		
		/**
		 * Renaming a key here renames the column in newly created databases. An existing table
		 * keeps its old column, because nothing here alters it. No column is a primary key.
		 */
		public static final String CREATE_CLINIC_TABLE = "CREATE TABLE " + TABLE_CLINIC + "("
				+ KEY_ID + " TEXT" + "," + KEY_CLINIC_NAME + " TEXT" + ","
				+ KEY_CLINIC_ADDR_1 + " TEXT" + "," + KEY_CLINIC_ADDR_2 + " TEXT" + ","
				+ KEY_CLINIC_AREA + " TEXT" + "," + KEY_CLINIC_CITY + " TEXT" + "," + KEY_CLINIC_STATE + " TEXT"
				+ "," + KEY_CLINIC_PINCODE + " TEXT" + "," + KEY_CLINIC_L_NUMBER + " TEXT" + "," + KEY_CLINIC_EMAIL + " TEXT"
				+ "," + KEY_SESSION_ID + " TEXT" + "," + KEY_CLINIC_CNUMBER + " TEXT" + "," + KEY_CLINIC_LANDMARK + " TEXT"
				+ "," + KEY_CLINIC_SETTINGS_ROLE + " TEXT" + "," + KEY_CLINIC_APP_ROLE + " TEXT" + ","+ KEY_CLINIC_EHR_ROLE + " TEXT" + ","
				+ KEY_CLINIC_ACCOUNTS_ROLE + " TEXT" + ","+ KEY_CLINIC_PROFILE_ROLE + " TEXT" + "," +  KEY_CLINIC_GROUP_FLAG + " TEXT"
				+ "," + KEY_CLINIC_WEBSITE + " TEXT" + "," + KEY_CLINIC_SPECIALITY + " TEXT" + ","+KEY_CLINIC_SMSNUMBER+" TEXT"+","+KEY_CLINIC_LAT+" TEXT"+","
				+ KEY_CLINIC_LONG+" TEXT"+","+KEY_CLINIC_COUNTRY+" TEXT"+","+KEY_CLINIC_PHONECODE+" TEXT"+")";
	}
	
	/**
	 * id is the primary key, while pid is unconstrained, so one pid can hold many plan rows.
	 * KEY_DATE hides the outer KEY_DATE with the same value.
	 */
	public class TreatPlanTable {
		public static final String KEY_PID = "pid";
		public static final String KEY_TREATPLAN_ID = "id";
		public static final String KEY_TNAME = "tname";
		public static final String KEY_TID = "tId";
		public static final String KEY_TCOST = "tcost";
		public static final String KEY_TQTY = "tquantity";
		public static final String KEY_TDISCOUNT = "tdiscount";
		public static final String KEY_DISCOUNT_OVLL = "discountovall";
		public static final String KEY_TAX_OVLL = "taxovall";
		public static final String KEY_TOTAL = "total";
		public static final String KEY_DATE = "date";
		public static final String KEY_TAMOUNT = "tamount";
		public static final String KEY_GRAND_TOTAL = "grandtotal";
		public static final String KEY_PLAN_NAME = "plan";
		
		
		/**
		 * The cost, quantity, discount and total columns are TEXT, so MAX or ORDER BY on them
		 * compares strings: MAX over '9' and '10' returns '9'.
		 */
		public static final String CREATE_TREATPLAN_TABLE = "CREATE TABLE tbl_treatplan"
				+ "(pid TEXT,id TEXT PRIMARY KEY,tname TEXT,tId TEXT,tcost TEXT,tquantity TEXT"
				+ ",tdiscount TEXT"
				+ ",discountovall TEXT"
				+ ",taxovall TEXT"
				+ ",total TEXT"
				+ ",date TEXT"
				+ ",tamount TEXT"
				+ ",grandtotal TEXT"
				+ ",plan TEXT)";
		
	}
	
	/**
	 * casshid is the primary key, and pid can repeat. KEY_STATUS here is tstatus, unlike
	 * AppointmentTable.KEY_STATUS, which is status, so the two status keys are not
	 * interchangeable.
	 */
	public class CaseSheetTable {
		public static final String KEY_PID = "pid";
		public static final String KEY_CASESH_ID = "casshid";
		public static final String KEY_TNAME = "tname";
		public static final String KEY_TID = "tId";
		public static final String KEY_TCOST = "tcost";
		public static final String KEY_TQTY = "tquantity";
		public static final String KEY_TDISCOUNT = "tdiscount";
		public static final String KEY_TDOCNAME = "tdocname";
		public static final String KEY_STATUS = "tstatus";
		public static final String KEY_TDOCID = "tdocid";
		public static final String KEY_DESC = "desc";
		public static final String KEY_DATE = "date";
		public static final String KEY_TIME = "time";
		public static final String KEY_TAMOUNT = "tamount";
		
		
		public static final String CREATE_CASESHEET_TABLE = "CREATE TABLE tbl_casesheet"
				+ "(pid TEXT,casshid TEXT PRIMARY KEY,tname TEXT,tId TEXT,tcost TEXT,tquantity TEXT"
				+ ",tdiscount TEXT"
				+ ",tdocname TEXT"
				+ ",tstatus TEXT"
				+ ",tdocid TEXT"
				+ ",desc TEXT"
				+ ",date TEXT"
				+ ",time TEXT"
				+ ",tamount TEXT)";
		
	}
	public class PrescTable {
		public static final String KEY_PID = "pid";
		public static final String KEY_PRESCID = "prescid";
		public static final String KEY_TREAT_NAME = "treatname";
		public static final String KEY_DOC_NAME = "docname";
		public static final String KEY_DATE = "date";
		public static final String KEY_DOSAGE = "dosage";
		public static final String KEY_MEDICATION = "medication";
		public static final String KEY_DAYS = "days";
		public static final String KEY_FOOD = "food";
		public static final String KEY_DESC = "desc";
		public static final String KEY_TOTAL_TABLETS = "totaltablets";



		/**
		 * prescid is the primary key. The description and tablet count columns are desc and
		 * totaltablets here.
		 */
		public static final String CREATE_PRESC_TABLE = "CREATE TABLE tbl_presc"
				+"(pid TEXT,prescid TEXT PRIMARY KEY,treatname TEXT,docname TEXT"
				+",date TEXT"
				+",dosage TEXT"
				+",medication TEXT"
				+",days TEXT"
				+",food TEXT"
				+",desc TEXT"
				+",totaltablets TEXT)";
		
		
	}
	public class NotesTable {
		public static final String KEY_PID = "pid";
		public static final String KEY_ID = "id";
		public static final String KEY_FINDINGS = "findings";
		public static final String KEY_COMPLAINTS = "complaints";
		public static final String KEY_DIAGNOSIS = "diagnosis";
		public static final String KEY_DATE = "date";


		/**
		 * id is the primary key. The column order (complaints before findings) differs from the
		 * key order above.
		 */
		public static final String CREATE_NOTES_TABLE = "CREATE TABLE tbl_notes"
				+ "(pid TEXT,id TEXT PRIMARY KEY,complaints TEXT,findings TEXT,diagnosis TEXT,date TEXT)";
		
		
	}
	/**
	 * This table has no primary key, so the same template id can be stored twice. Its description
	 * and total_tablets differ from PrescTable's desc and totaltablets, so copying a template into
	 * a prescription row must map these two keys.
	 */
	public class PrescTemplateTbl {
		public static final String KEY_ID = "id";
		public static final String KEY_MEDICATION = "medication";
		public static final String KEY_DOSAGE = "dosage";
		public static final String KEY_DAYS = "days";
		public static final String KEY_FOOD = "food";
		public static final String KEY_DESC = "description";
		public static final String KEY_NAME = "name";
		public static final String KEY_TOTALTABS = "total_tablets";


		public static final String CREATE_PRESCTEMP_TABLE = "CREATE TABLE "+TABLE_TEMPLATES
				+"(id TEXT,medication TEXT,dosage TEXT,days TEXT,food TEXT,description TEXT,"+
				"name TEXT,total_tablets TEXT)";


	}
	public class InvoiceTable {
		public static final String KEY_PID = "pid";
		public static final String KEY_TNAME = "tname";
		public static final String KEY_TID = "tId";
		public static final String KEY_TCOST = "tcost";
		public static final String KEY_TDOCNAME = "tdocname";
		public static final String KEY_TQTY = "tquantity";
		public static final String KEY_TDISCOUNT = "tdiscount";
		public static final String KEY_INVOICE_DATE = "invoicedate";
		public static final String KEY_BILL_NO = "billno";
		public static final String KEY_TOTAL = "total";
		public static final String KEY_GRAND_TOTAL = "grandTotalAmt";
		public static final String KEY_MODE_OFPAY = "modeOfPayment";
		public static final String KEY_PAID_PAYMENT = "paidPayment";
		public static final String KEY_DISCOUNT_OALL = "discount_Oll";
		public static final String KEY_TAX_OALL = "tax_Oll";
		public static final String KEY_INVOICE_ID = "id";
		public static final String KEY_PAY_ID = "payid";


		/**
		 * billno is the primary key, so each bill number holds one row with one set of tname, tId
		 * and tcost values. A second insert with that billno conflicts.
		 */
		public static final String CREATE_INVOICE_TABLE = "CREATE TABLE tbl_invoice"
				+ "(pid TEXT,"
				+"tname TEXT,"
				+"tId TEXT,"
				+"tcost TEXT,"
				+"tdocname TEXT,"
				+"tquantity TEXT,"
				+"tdiscount TEXT,"
				+"invoicedate TEXT,"
				+"billno TEXT PRIMARY KEY,"
				+"total TEXT,"
				+"grandTotalAmt TEXT,"
				+"modeOfPayment TEXT,"
				+"paidPayment TEXT,"
				+"discount_Oll TEXT,"
				+"tax_Oll TEXT,"
				+"id TEXT,"
				+"payid TEXT)";



	}

	/**
	 * payid is the primary key, while billno and id are plain columns, so one bill can hold many
	 * payments. KEY_INVOICE_ID is id, the same as in InvoiceTable, so payments and invoices can be
	 * matched on billno or id.
	 */
	public class PaymentsTable {
		public static final String KEY_PID = "pid";


		public static final String KEY_BILL_NO = "billno";
		public static final String KEY_PAY_ID = "payid";
		public static final String KEY_PAID_PAYMENT = "paidPayment";
		public static final String KEY_MODE_OFPAY = "modeOfPayment";
		public static final String KEY_DESC = "desc";
		public static final String KEY_PAY_DATE = "date";
		public static final String KEY_INVOICE_ID = "id";


		public static final String CREATE_PAYMENTS_TABLE = "CREATE TABLE tbl_payments"
				+ "(id TEXT,pid TEXT,billno TEXT,payid TEXT PRIMARY KEY,paidPayment TEXT"
				+",modeOfPayment TEXT"
				+",desc TEXT"
				+",date TEXT)";



	}

	public class CashPhotosTable {
		public static final String KEY_PID = "pid";
		public static final String KEY_IMAGE_NAME = "imgname";
		public static final String KEY_DESC = "desc";
		public static final String KEY_IMG_URL = "imgUrl";


		/**
		 * This table has no primary key. profileimg has no key in this class; it equals the outer
		 * KEY_IMAGE.
		 */
		public static final String CREATE_CASEPHOTOS_TABLE = "CREATE TABLE casephotos"
				+ "(pid TEXT,imgname TEXT,desc TEXT,profileimg BLOB,imgUrl TEXT)";



	}

}
