package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Notes, pick lists, treatment plans, case sheets, prescriptions, templates, case photos, documents. */
public class ClinicalTest extends BackendTestBase {

    @Test
    public void notesAndTheirPickLists() throws Exception {
        String sid = newClinic(), pid = addPatient(sid, "Noted", "9500000000");
        String fever = s(obj("addcomplaints", "cid", sid, "name", "Fever"), "ide");
        assertEquals("Already exists", s(obj("addcomplaints", "cid", sid, "name", "fever"), "error"));
        obj("addfindings", "cid", sid, "name", "Swelling");
        obj("adddiagnosis", "cid", sid, "name", "Flu");
        assertEquals("Success", s(obj("editcomplaints", "cid", sid, "id", fever, "name", "High fever"), "success"));
        JsonObject sym = obj("getsymptoms", "cid", sid);
        assertEquals("High fever|Swelling|Flu", s(sym.getAsJsonArray("complaints").get(0), "complaint") + "|"
                + s(sym.getAsJsonArray("findings").get(0), "finding") + "|" + s(sym.getAsJsonArray("diagnosis").get(0), "diagnosis"));
        obj("deletecomplaints", "cid", sid, "id", fever);
        assertTrue(obj("getsymptoms", "cid", sid).getAsJsonArray("complaints").isEmpty());

        assertEquals("Add a complaint, finding or diagnosis", s(obj("addnotes", "cid", sid, "patientid", pid), "error"));
        String id = s(obj("addnotes", "cid", sid, "patientid", pid, "date", "2024-03-05 10:00:00", "chiefcomplaint",
                "Fever|Cough|", "findings", "", "diagnosis", "Flu|"), "ide");
        assertEquals("Success", s(obj("editnotes", "cid", sid, "notesid", id, "patientid", pid, "chiefcomplaint", "Fever|",
                "findings", "Red throat|", "diagnosis", "Flu|", "date", "2024-03-06 11:00:00"), "success"));
        JsonObject note = obj("getnotes", "cid", sid, "patientid", pid).getAsJsonArray("notes").get(0).getAsJsonObject();
        assertEquals("Fever||Red throat||2024-03-06 11:00:00", s(note, "complaints") + "|" + s(note, "findings") + "|" + s(note, "date"));
        String html = s(obj("generatepdf", "cid", sid, "patientid", pid, "contenttype", id), "html");
        assertTrue(html.contains("<li>Red throat</li>") && html.contains("Noted"));
        assertEquals("No E-mail id", s(obj("sendemail", "cid", sid, "patientid", pid, "emailid", id), "error"));
        obj("editPat", "cid", sid, "patientid", pid, "pname", "Noted", "email", "noted@mail.test", "phonecode", "IN");
        assertEquals("Success", s(obj("sendemail", "cid", sid, "patientid", pid, "emailid", id), "success"));
        assertTrue(lastSent(sid, "noted@mail.test").startsWith("Clinical Notes from Smile Dental"));
        assertEquals("Success", s(obj("deletenotes", "cid", sid, "notesid", id), "success"));
        assertTrue(obj("getnotes", "cid", sid, "patientid", pid).getAsJsonArray("notes").isEmpty());
    }

    @Test
    public void treatmentPlansAndCaseSheets() throws Exception {
        String sid = newClinic(), pid = addPatient(sid, "Planned", "9500000001");
        String[] plan = {"cid", sid, "planname", "Braces", "date", "2024-03-05 00:00:00", "tname", "Scaling|Braces|",
                "tprice", "500|20000|", "tqty", "2|1|", "tdiscount", "100|0|", "total", "20900", "discount", "900", "tax", "0",
                "grandtotal", "20000", "patientid", pid};
        String planId = s(obj("instrplan", plan), "id");
        JsonObject p = obj("gettrplan", "cid", sid, "patientid", pid).getAsJsonArray("trplan").get(0).getAsJsonObject();
        assertEquals("Braces|900|20000|", s(p, "plan") + "|" + s(p, "tamount"));
        String[] same = {"cid", sid, "planid", planId, "patientid", pid, "planname", "Braces", "date", "2024-03-05 00:00:00",
                "tname", "Scaling|Braces|", "tprice", "500|20000|", "tqty", "2|1|", "tdiscount", "100|0|", "total", "20900",
                "discount", "900", "tax", "0", "grandtotal", "20000"};
        assertEquals("Treatment Plan not edited.Please try again", s(obj("updatetrplan", same), "error_msg"));
        same[same.length - 1] = "19000";
        assertEquals("Success", s(obj("updatetrplan", same), "success"));
        assertTrue(s(obj("generatepdf", "cid", sid, "patientid", pid, "planid", planId), "html").contains("19000"));
        assertEquals("Success", s(obj("deletetrplan", "cid", sid, "planid", planId), "success"));

        String cs = s(obj("inscasesheet", "cid", sid, "patientid", pid, "tdoc", "Dr A|", "tdocid", "7|", "description", "Pain",
                "tprice", "300|", "date", "5-3-2024", "tdiscount", "0|", "tname", "Filling|", "tqty", "1|", "tamount", "",
                "tstatus", "Scheduled|"), "id");
        assertEquals("Success", s(obj("updatecasesheet", "casesheetid", cs, "cid", sid, "patientid", pid, "description",
                "Pain gone", "tprice", "300|", "date", "2024-03-06", "tdiscount", "50|", "tname", "Filling|", "tqty", "1|",
                "tamount", "250|", "tdoc", "Dr A|", "tdocid", "7|", "tstatus", "Completed|"), "success"));
        JsonObject c = obj("getcasesheet", "cid", sid, "patientid", pid).getAsJsonArray("casesheet").get(0).getAsJsonObject();
        assertEquals("Pain gone|Completed||250||2024-03-06 00:00:00", s(c, "desc") + "|" + s(c, "tstatus") + "|" + s(c, "tamount") + "|" + s(c, "date"));
        assertEquals(1, obj("profileData", "cid", sid, "patientid", pid).getAsJsonArray("casesheets").size());
        assertEquals("Success", s(obj("deletecasesheet", "cid", sid, "casesheetid", cs), "success"));
    }

    @Test
    public void prescriptionsMedicationsAndTemplates() throws Exception {
        String sid = newClinic(), pid = addPatient(sid, "Rx", "9500000002");
        obj("addmedication", "cid", sid, "name", "Paracetamol");
        obj("addmedication", "cid", sid, "name", "Amoxicillin");
        assertEquals("Medication already exists", s(obj("addmedication", "cid", sid, "name", "paracetamol"), "error"));
        obj("editmedication", "cid", sid, "oldname", "Amoxicillin", "name", "Amoxicillin 500");
        obj("deletemedication", "cid", sid, "id", "Paracetamol");
        assertEquals("[\"Amoxicillin 500\"]", obj("getmedications", "cid", sid).getAsJsonArray("medications").toString());

        JsonObject t = obj("addprestemplate", "cid", sid, "tempname", "Fever", "medication", "Amoxicillin 500|", "dosage", "2|",
                "days", "5|", "food", "1,0,1|", "description", "|", "totaltablets", "10|");
        assertEquals("Template added successfully", s(t, "msg"));
        assertEquals("Success", s(obj("editprestemplate", "cid", sid, "tempid", s(t, "ide"), "tempname", "Fever", "medication",
                "Amoxicillin 500|", "dosage", "2|", "days", "3|", "food", "1,0,1|", "description", "|", "totaltablets", "6|"), "success"));
        JsonObject tl = obj("getprestemplate", "cid", sid).getAsJsonArray("prescriptions").get(0).getAsJsonObject();
        assertEquals("Fever|6|", s(tl, "name") + "|" + s(tl, "total_tablets"));
        assertEquals("Template deleted successfully", s(obj("deleteprestemplate", "cid", sid, "tempid", s(t, "ide")), "msg"));

        String rx = s(obj("addprescription", "cid", sid, "patientid", pid, "medication", "Amoxicillin 500|", "dosage", "2|",
                "days", "5|", "food", "1,0,1|", "date", "2024-03-05 00:00:00", "description", "after meals|", "doctor", "Dr A",
                "treatments", "Extraction", "totaltablets", "10|"), "ide");
        assertEquals("Success", s(obj("editprescription", "cid", sid, "prescid", rx, "patientid", pid, "medication",
                "Amoxicillin 500|", "dosage", "1|", "days", "3|", "food", "1,1,1|", "date", "2024-03-05 00:00:00",
                "description", "|", "doctor", "Dr A", "treatments", "Extraction", "totaltablets", "9|"), "success"));
        assertEquals("1,1,1|", s(obj("getprescription", "cid", sid, "patientid", pid).getAsJsonArray("prescriptions").get(0), "food"));
        String html = s(obj("generatepdf", "cid", sid, "prescid", rx, "patientid", pid), "html");
        assertTrue(html.contains("<td>Amoxicillin 500</td><td>1-1-1</td><td>before food</td><td>3</td>"));
        assertEquals("Success", s(obj("sendsms", "cid", sid, "patientid", pid, "prescid", rx), "success"));
        assertTrue(lastSent(sid, "9500000002").contains("Amoxicillin 500 (1-1-1, before food, 3 days)"));
        assertEquals("Success", s(obj("deleteprescription", "cid", sid, "patientid", pid, "prescid", rx), "success"));
        assertTrue(obj("getprescription", "cid", sid, "patientid", pid).getAsJsonArray("prescriptions").isEmpty());
    }

    @Test
    public void casePhotosAreStoredAndServed() throws Exception {
        String sid = newClinic(), pid = addPatient(sid, "Photo", "9500000003");
        byte[] jpeg = PatientAppointmentTest.JPEG;
        JsonObject up = obj("uploadCaseFotosForAndroid", "cid", sid, "patientid", pid, "image",
                PatientAppointmentTest.androidBase64(jpeg), "description", "description", "filename", "Photo-1.jpg");
        assertEquals("Success", s(up, "success"));
        JsonArray photos = obj("profileData", "cid", sid, "patientid", pid).getAsJsonArray("casefotos");
        JsonObject ph = photos.get(0).getAsJsonObject();
        assertEquals(s(up, "imgname"), s(ph, "imgname"));
        assertArrayEquals(jpeg, http(s(ph, "imgUrl").substring(base.length()), null));
        assertEquals("[\"OK\"]", s(obj("casefotodescUpdate", "cid", sid, "patientid", pid, "id", s(ph, "id"), "description", "Before"), "result"));
        assertEquals("[\"Fail\"]", s(obj("casefotodescUpdate", "cid", sid, "patientid", pid, "id", "0", "description", "x"), "result"));
        assertEquals("Before", s(obj("profileData", "cid", sid, "patientid", pid).getAsJsonArray("casefotos").get(0), "desc"));
        assertEquals("Success", s(obj("delFotos", "cid", sid, "patientid", pid, "photoname", s(ph, "imgname")), "status"));
        assertEquals(0, http(s(ph, "imgUrl").substring(base.length()), null).length);
    }
}
