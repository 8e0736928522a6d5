package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.Base64;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Patients (paging, search, caller lookup, photo), appointments, track and patient feedback. */
public class PatientAppointmentTest extends BackendTestBase {

    static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};

    /** Base64.DEFAULT text as the app sends it: a newline every 76 characters. */
    static String androidBase64(byte[] b) {
        return Base64.getMimeEncoder(76, "\n".getBytes()).encodeToString(b) + "\n";
    }

    @Test
    public void patientsArePagedBySixAndSearched() throws Exception {
        String sid = newClinic();
        for (int i = 1; i <= 14; i++) addPatient(sid, String.format("Patient %02d", i), "90000000" + String.format("%02d", i));
        JsonObject p1 = obj("dashboardpats", "cid", sid, "pageno", "1");
        assertEquals("14", s(p1.getAsJsonArray("pcount").get(0), "cnt"));
        assertEquals(6, p1.getAsJsonArray("patients").size());
        assertEquals("Patient 01", s(p1.getAsJsonArray("patients").get(0), "name"));
        assertEquals("91", s(p1, "pat_countrycode"));
        JsonArray p3 = obj("dashboardpats", "cid", sid, "pageno", "3").getAsJsonArray("patients");
        assertEquals(2, p3.size());
        assertEquals("Patient 13", s(p3.get(0), "name"));
        assertTrue(s(p3.get(0), "jithyaid").startsWith("JTY"));

        JsonObject found = obj("patientSearch", "cid", sid, "pname", "patient 1", "pageno", "1");
        assertEquals("5", s(found.getAsJsonArray("pcount").get(0), "cnt"));
        assertEquals("Patient 10", s(found.getAsJsonArray("patients").get(0), "name"));
        assertEquals(1, obj("patientSearchopt", "cid", sid, "pname", "9000000007", "pageno", "1").getAsJsonArray("patients").size());
        JsonObject caller = obj("CallerInfo", "mobile", "+91 9000000012", "cid", sid);
        assertEquals("Patient 12", s(caller.getAsJsonArray("patients").get(0), "name"));
    }

    @Test
    public void patientEditPhotoAndDelete() throws Exception {
        String sid = newClinic();
        assertNull(s(obj("newPat", "cid", sid, "pname", " "), "pid"));
        String pid = addPatient(sid, "Ravi", "9876500000");
        JsonObject edit = obj("editPat", "cid", sid, "patientid", pid, "pname", "Ravi K", "mobile", "9876500001",
                "profileno", "R-1 ", "email", "ravi@mail.test", "dob", "1-2-1990", "bgroup", "O+", "label", "VIP",
                "mhistory", "BP", "allergies", "Penicillin", "title", "Mr", "gender", "Male", "profileid", "R-1",
                "isautoprofile", "0", "phonecode", "AE");
        assertEquals(pid, s(edit, "pid"));
        JsonObject info = obj("patientInfo", "cid", sid, "patientid", pid);
        JsonObject p = info.getAsJsonArray("patients").get(0).getAsJsonObject();
        assertEquals("AE", s(info, "countrycode"));
        assertEquals("971", s(p, "phoneCode"));
        assertEquals("Ravi K|9876500001|R-1|Penicillin|Male|O+", String.join("|", s(p, "name"), s(p, "number"),
                s(p, "profileid"), s(p, "allergies"), s(p, "sex"), s(p, "bgroup")));

        String url = s(obj("uploadProfileFotosForAndroid", "cid", sid, "patientid", pid, "image", androidBase64(JPEG),
                "filename", "RaviK" + pid + ".jpg"), "imgurl");
        assertTrue(url.startsWith(base + "uploads/"));
        String listed = s(obj("patientInfo", "cid", sid, "patientid", pid).getAsJsonArray("patients").get(0), "imgurl");
        assertEquals(url, listed);
        assertArrayEquals(JPEG, http(url.substring(base.length()), null));

        assertEquals("Success", s(obj("delPats", "cid", sid, "patientid", pid), "status"));
        assertEquals("Patient not found", s(obj("patientInfo", "cid", sid, "patientid", pid), "error"));
        assertEquals(pid, s(obj("dashboard", "cid", sid, "date", "").getAsJsonArray("delpats").get(0), "pid"));
    }

    @Test
    public void appointmentsBookStatusRescheduleCancelAndTrack() throws Exception {
        String sid = newClinic();
        String doc = addDoctor(sid, "Dr Mehta");
        String pid = addPatient(sid, "Kumar", "9800000001");
        JsonObject a = obj("insSch", "cid", sid, "pname", "Kumar", "patientid", pid, "profileid", "", "pmobile", "9800000001",
                "treatments", "Cleaning", "doctorname", "Dr Mehta", "docid", doc, "docmobile", "9000011111",
                "appdate", "5-3-2024 10:30:00", "smspatient", "Y", "smsdoctor", "N", "calendareveid", "ev1", "interval", "2",
                "phonecode", "IN");
        assertEquals("2024-03-05|10:30 AM|11:00 AM", s(a, "rawdate") + "|" + s(a, "starttime") + "|" + s(a, "endtime"));
        assertNotNull(s(a, "success_msg"));
        assertTrue(lastSent(sid, "9800000001").contains("05-03-2024 10:30 AM"));
        String appid = s(a, "appid");

        JsonObject n = obj("insNewSch", "cid", sid, "appdate", "5-3-2024 09:00:00", "pname", "New Guy", "mobile", "9800000002",
                "doctorname", "Dr Mehta", "docid", doc, "treatments", "Checkup", "smspatient", "N", "smsdoctor", "Y",
                "email", "ng@mail.test", "sendwelmsg", "y", "calendareveid", "", "interval", "1", "profileid", "",
                "isautoprofile", "0", "phonecode", "IN", "label", "");
        assertEquals("09:15 AM", s(n, "endtime"));
        assertTrue(lastSent(sid, "9000011111").contains("New Guy"));
        assertTrue(lastSent(sid, "9800000002").startsWith("Dear New Guy, welcome"));
        assertEquals("New Guy", s(obj("patientInfo", "cid", sid, "patientid", s(n, "pid")).getAsJsonArray("patients").get(0), "name"));

        JsonArray day = obj("dashboardsel", "cid", sid, "date", "05-03-2024").getAsJsonArray("dashboardapps").get(0).getAsJsonArray();
        assertEquals(2, day.size());
        assertEquals("New Guy", s(day.get(0), "pname"));
        assertEquals("ev1", s(day.get(1), "calendarEveId"));
        assertTrue(obj("dashboardsel", "cid", sid, "date", "06-03-2024").getAsJsonArray("dashboardapps").isEmpty());

        assertEquals("Success", s(obj("appStatus", "cid", sid, "appid", appid, "status", "Waiting", "patientid", pid, "sendsms", ""), "success"));
        obj("appStatus", "cid", sid, "appid", appid, "status", "Check-out", "patientid", pid, "sendsms", "Y");
        assertTrue(lastSent(sid, "9800000001").contains("feedback"));
        JsonObject r = obj("rescheduleappointment", "cid", sid, "appid", appid, "patientid", pid, "appdate", "2024-03-07 16:00:00",
                "doctorname", "Dr Mehta", "treatments", "Cleaning", "smsdoctor", "N", "smspatient", "N");
        assertEquals("Success|04:00 PM|04:30 PM|2024-03-05", s(r, "success") + "|" + s(r, "starttime") + "|" + s(r, "endtime") + "|" + s(r, "rawdate_o"));
        JsonObject moved = obj("dashboardsel", "cid", sid, "date", "07-03-2024").getAsJsonArray("dashboardapps").get(0)
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Check-out|2024-03-07 16:00:00", s(moved, "status") + "|" + s(moved, "date"));
        assertTrue(!s(moved, "waitingStart").isEmpty() && !s(moved, "progressEnd").isEmpty());

        assertEquals("Success", s(obj("delApps", "cid", sid, "appid", appid), "status"));
        assertEquals(appid, s(obj("dashboard", "cid", sid, "date", "").getAsJsonArray("delapps").get(0), "id"));
        JsonArray track = obj("track", "cid", sid, "patientid", pid, "start", "0").getAsJsonArray("apts");
        assertTrue(s(track.get(0), "message").endsWith("cancelled"));
        assertEquals("Created", s(track.get(track.size() - 1), "status"));
    }

    @Test
    public void appointmentHistoryAndTrackArePaged() throws Exception {
        String sid = newClinic();
        String doc = addDoctor(sid, "Dr P");
        String pid = addPatient(sid, "Paged", "9700000000");
        for (int d = 1; d <= 12; d++)
            obj("insSch", "cid", sid, "patientid", pid, "docid", doc, "appdate", "2024-4-" + d + " 10:00:00", "interval", "1");
        JsonArray first = obj("patientapts", "cid", sid, "patientid", pid, "pagecount", "0").getAsJsonArray("apts");
        assertEquals(10, first.size());
        assertEquals("2024-04-12", s(first.get(0), "rawdate"));
        JsonArray next = obj("patientapts", "cid", sid, "patientid", pid, "pagecount", "10").getAsJsonArray("apts");
        assertEquals("2024-04-02|2024-04-01", s(next.get(0), "rawdate") + "|" + s(next.get(1), "rawdate"));
        assertEquals(10, obj("track", "cid", sid, "patientid", pid, "start", "0").getAsJsonArray("apts").size());
        assertEquals(3, obj("track", "cid", sid, "patientid", pid, "start", "2").getAsJsonArray("apts").size());
    }

    @Test
    public void patientFeedbackAndRatings() throws Exception {
        String sid = newClinic();
        String pid = addPatient(sid, "Fb", "9600000000");
        assertEquals("[]", post("getfeedback", "cid", sid, "patientid", pid));
        assertEquals("Feedback created successfully", s(obj("insertfeedback", "cid", sid, "patientid", pid, "comments", "Great",
                "recommend", "Yes", "questions", "5|4|5|3|"), "success"));
        obj("insertfeedback", "cid", sid, "patientid", pid, "comments", "Slow", "recommend", "No", "questions", "3|4|3|1|");
        JsonArray list = arr("getfeedback", "cid", sid, "patientid", pid);
        assertEquals("N|Slow", s(list.get(0), "recommend") + "|" + s(list.get(0), "comments"));
        JsonObject all = arr("getconsolidate", "cid", sid).get(0).getAsJsonObject();
        assertEquals("1|1|4.0|4.0|2.0|2", String.join("|", s(all, "yes"), s(all, "no"), s(all, "q1"), s(all, "q2"), s(all, "q4"), s(all, "total")));
    }
}
