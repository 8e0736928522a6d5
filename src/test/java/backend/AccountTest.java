package backend;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signup, OTP, login, trial data, sub-users and their roles, clinic settings. */
public class AccountTest extends BackendTestBase {

    @Test
    public void signupOtpAndLoginRules() throws Exception {
        String id = s(obj("chkSignUp", "uname", "Asha", "email", "asha@clinic.test", "psw", "pw1", "clinicname", "Asha Clinic",
                "mobile", "9123400000", "country", "India"), "userid");
        String sms = lastSent(id, "9123400000");
        assertEquals("the OTP sits at word 5 of the SMS", 6, sms.split("\\s+")[5].length());
        assertNull("same e-mail twice", s(obj("chkSignUp", "uname", "X", "email", "ASHA@clinic.test", "psw", "p",
                "clinicname", "X", "mobile", "1"), "success"));

        JsonObject before = obj("login", "email", "asha@clinic.test", "psw", "pw1");
        assertEquals("Account not verified", s(before, "error"));
        JsonObject wrongOtp = obj("verify", "userid", id, "code", sms.contains("000000") ? "111111" : "000000");
        assertNull(s(wrongOtp, "success"));
        assertEquals("Invalid verification code", s(wrongOtp, "error"));
        assertEquals("Success", s(obj("resend", "userid", id), "success"));
        assertEquals(sms, lastSent(id, "9123400000"));
        assertEquals("Success", s(obj("verify", "userid", id, "code", sms.split("\\s+")[5]), "success"));

        JsonObject bad = obj("login", "email", "asha@clinic.test", "psw", "wrong");
        assertNull(s(bad, "success"));
        assertEquals("Invalid e-mail or password", s(bad, "error"));
        assertEquals("Invalid e-mail or password", s(obj("login", "email", "nobody@clinic.test", "psw", "pw1"), "error"));

        JsonObject ok = obj("login", "email", "asha@clinic.test", "psw", "pw1");
        assertEquals("Success", s(ok, "success"));
        assertEquals(id, s(ok, "sessionid"));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), s(ok, "installdate"));
        assertEquals("30", s(ok, "trialdays"));
        assertEquals("91", s(ok, "phonecode"));
        JsonObject cli = ok.getAsJsonArray("clidetails").get(0).getAsJsonObject();
        assertEquals("n", s(cli, "groupflag"));
        assertEquals("1-1-1-1", s(cli, "settingsrole"));
        assertTrue(ok.getAsJsonArray("doctors").isEmpty() && ok.getAsJsonArray("treatments").isEmpty());
        assertEquals("IN", s(ok.getAsJsonArray("clinic_countrycode").get(0), "mCode"));
        assertEquals(s(cli, "cname"), s(obj("clinicsettings", "cid", id), "cname"));
        assertEquals("Invalid session, please login again", s(obj("clinicsettings", "cid", "nope"), "error"));
    }

    @Test
    public void subUsersLogInWithTheirRoles() throws Exception {
        String sid = newClinic();
        JsonObject add = obj("adduser", "cid", sid, "email", "nurse@clinic.test", "psw", "n1", "approle", "1-0-0-1",
                "settingrole", "0-0-0-0", "ehrrole", "1-1-0-1", "accountsrole", "0-0-0-0", "profilerole", "0-0-0-1");
        assertEquals("Success", s(add, "success"));
        String uid = s(add, "ide");
        assertEquals("This e-mail is already in use", s(obj("adduser", "cid", sid, "email", "nurse@clinic.test", "psw", "x"), "success_msg"));
        assertEquals("Success", s(obj("edituser", "cid", sid, "userid", uid, "email", "nurse@clinic.test", "psw", "n2",
                "approle", "1-1-0-1", "settingrole", "0-0-0-0", "ehrrole", "1-1-0-1", "accountsrole", "0-0-0-0",
                "profilerole", "0-0-0-1"), "success"));
        assertEquals("n2", s(obj("users", "cid", sid).getAsJsonArray("users").get(0), "password"));

        assertEquals("Invalid e-mail or password", s(obj("login", "email", "nurse@clinic.test", "psw", "n1"), "error"));
        JsonObject login = obj("login", "email", "nurse@clinic.test", "psw", "n2");
        String usid = s(login, "sessionid");
        assertEquals(sid + "-" + uid, usid);
        JsonObject cli = login.getAsJsonArray("clidetails").get(0).getAsJsonObject();
        assertEquals("y", s(cli, "groupflag"));
        assertEquals("1-1-0-1", s(cli, "appsrole"));
        assertEquals("0-0-0-0", s(login.getAsJsonArray("grpdetails").get(0), "settingsrole"));
        // the sub-user works on the same clinic
        addPatient(usid, "Shared Patient", "9000000009");
        assertEquals("1", s(obj("dashboardpats", "cid", sid, "pageno", "1").getAsJsonArray("pcount").get(0), "cnt"));

        assertEquals("Success", s(obj("deleteuser", "cid", sid, "id", uid), "success"));
        assertEquals("Invalid session, please login again", s(obj("users", "cid", usid), "error"));
        assertTrue(obj("users", "cid", sid).getAsJsonArray("users").isEmpty());
    }

    @Test
    public void clinicDetailsLabelsProfileIdsAndPrintSettings() throws Exception {
        String sid = newClinic();
        // the details screen sends no speciality, the public-profile screen no country codes
        assertEquals("Success", s(obj("editClinic", "cid", sid, "clinicname", "New Name", "cnumber", "9111", "speciality",
                "Dentist", "country", "", "webaddress", "w.test"), "success"));
        assertEquals("Success", s(obj("editClinic", "cid", sid, "clinicname", "New Name", "cnumber", "9111", "speciality", "",
                "countrycode", "AE", "countrycodesms", "IN"), "success"));
        JsonObject cli = obj("clinicsettings", "cid", sid);
        assertEquals("Dentist", s(cli, "speciality"));
        assertEquals("971", s(cli, "phonecode"));
        assertEquals("AE", s(obj("dashboard", "cid", sid, "date", "").getAsJsonArray("clinic_countrycode").get(0), "mCode"));
        assertTrue(new String(http("app/specialities.php", null)).contains("\"dspecialityoptions\":[\"General Physician\",\"Dentist\""));

        assertEquals("", post("getlables", "cid", sid));
        assertEquals("VIP", s(obj("addlables", "cid", sid, "label", "VIP"), "labels"));
        assertEquals("VIP,Ortho", s(obj("addlables", "cid", sid, "label", "Ortho"), "labels"));
        assertEquals("Label already exists", s(obj("addlables", "cid", sid, "label", "VIP"), "error"));
        String pid = s(obj("newPat", "cid", sid, "pname", "L", "mobile", "1", "label", "VIP,Ortho", "phonecode", "IN"), "pid");
        assertEquals("Gold,Ortho", s(obj("editlables", "cid", sid, "oldlabel", "VIP", "label", "Gold"), "labels"));
        assertEquals("Gold,Ortho", s(obj("patientInfo", "cid", sid, "patientid", pid).getAsJsonArray("patients").get(0), "label"));
        assertEquals("Ortho", post("deletelables", "cid", sid, "labels", "Ortho", "label", "Gold"));
        assertEquals("Ortho", post("getlables", "cid", sid));

        assertEquals("0", s(obj("editprofileauto", "cid", sid), "profileauto"));
        assertEquals("Profile ID settings saved", s(obj("saveprofile", "cid", sid, "isautoprofile", "1", "prefix", "SD", "profileid", "100"), "success"));
        assertEquals("SD100", s(obj("newPat", "cid", sid, "pname", "A1", "isautoprofile", "1", "phonecode", "IN"), "profileid"));
        assertEquals("SD101", s(obj("newPat", "cid", sid, "pname", "A2", "isautoprofile", "1", "phonecode", "IN"), "profileid"));
        assertEquals("102", s(obj("editprofileauto", "cid", sid), "profileid"));
        obj("changemanual", "isautoprofile", "0", "cid", sid);
        assertEquals("0", s(obj("editprofileauto", "cid", sid), "profileauto"));

        assertEquals("Print settings saved", s(obj("printSettings", "cid", sid, "offset", "20|15", "papersize", "a5", "incheader", "0"), "success_msg"));
        String pdf = s(obj("generatepdf", "cid", sid, "patientid", pid, "contenttype", s(obj("addnotes", "cid", sid,
                "patientid", pid, "date", "2024-03-05 10:00:00", "chiefcomplaint", "Fever|"), "ide")), "html");
        assertTrue(pdf.contains("size:A5") && pdf.contains("margin:20.0mm") && !pdf.contains("<h2>"));
    }

    @Test
    public void dataIsKeptInTheGivenFile() throws Exception {
        java.io.File file = java.io.File.createTempFile("backend", ".json");
        file.delete();
        BackendServer first = new BackendServer(Store.load(file), file), shared = server;
        String sharedBase = base, sid;
        first.start(0);
        server = first;
        base = "http://127.0.0.1:" + first.port() + "/";
        try {
            sid = newClinic();
            addPatient(sid, "Kept", "9111100000");
        } finally {
            server = shared;
            base = sharedBase;
            first.stop();
        }
        Store reloaded = Store.load(file);
        assertEquals("Kept", reloaded.clinics.get(sid).patients.get(0).g("name"));
        assertTrue(reloaded.clinics.get(sid).verified);
        file.delete();
    }

    @Test
    public void notificationsAndVendorFeedback() throws Exception {
        String sid = newClinic();
        String msg = s(obj("getmessages", "cid", sid).getAsJsonArray("messages").get(0), "message");
        assertTrue(msg.contains("30 day trial"));
        assertEquals("Thank you for your feedback", s(obj("appfeedback", "cid", sid, "subject", "Idea", "message", "Dark mode"), "success_msg"));
        assertEquals("Thank you, the bug has been reported", s(obj("reportbug", "cid", sid, "subject", "Crash", "message", "On save"), "success_msg"));
        assertTrue(lastSent(sid, "jithya-support").contains("On save"));
        assertEquals("Enter your message", s(obj("reportbug", "cid", sid, "message", " "), "error"));
    }
}
