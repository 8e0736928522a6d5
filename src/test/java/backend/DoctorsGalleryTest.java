package backend;

import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Doctors (with public profile and photo), treatments, the clinic logo and gallery. */
public class DoctorsGalleryTest extends BackendTestBase {

    @Test
    public void doctorsAndTreatments() throws Exception {
        String sid = newClinic();
        String doc = addDoctor(sid, "Dr Iyer");
        assertEquals("Success", s(obj("editDoctor", "cid", sid, "name", "Dr S Iyer", "mobile", "9000000100", "email", "iyer@mail.test",
                "docid", doc, "color", "#FF0000FF", "countrycode", "IN"), "success"));
        JsonObject d = obj("dashboard", "cid", sid, "date", "").getAsJsonArray("doctors").get(0).getAsJsonObject();
        assertEquals("Dr S Iyer|9000000100|#FF0000FF", s(d, "name") + "|" + s(d, "number") + "|" + s(d, "color"));

        JsonObject prof = obj("editdoctorprofile", "cid", sid, "docid", doc, "name", "Dr S Iyer", "speciality", "Dentist",
                "qualification", "BDS", "experience", "8", "timing", "9-5", "unavailabledays", "Sun", "fees", "300",
                "gender", "Male", "category", "Dental");
        assertEquals("91", s(prof, "datapercent"));
        JsonObject up = obj("uploadDoctorFotosForAndroid", "cid", sid, "docid", doc, "image",
                PatientAppointmentTest.androidBase64(PatientAppointmentTest.JPEG), "filename", "iyer.jpg");
        assertEquals(base + "uploads/doctors_photo/" + sid + "/main/" + doc + ".jpg", s(up, "imgurl"));
        assertArrayEquals(PatientAppointmentTest.JPEG, http("uploads/doctors_photo/" + sid + "/main/" + doc + ".jpg", null));
        JsonObject pub = obj("publicProfile", "cid", sid).getAsJsonArray("publicprofile").get(0).getAsJsonObject();
        assertEquals("Dr S Iyer|100|" + doc + ".jpg", s(pub, "dname") + "|" + s(pub, "datapercent") + "|" + s(pub, "profilepic"));
        assertEquals("BDS", s(obj("doctorprofile", "cid", sid, "docid", doc).getAsJsonArray("doctor").get(0), "qualification"));
        assertEquals("Success", s(obj("delDocs", "cid", sid, "id", doc), "success"));
        assertTrue(obj("publicProfile", "cid", sid).getAsJsonArray("publicprofile").isEmpty());

        String t = s(obj("addTreatment", "cid", sid, "name", "Root canal", "price", "4000"), "ide");
        obj("editTreatment", "cid", sid, "name", "Root canal", "price", "4500", "id", t);
        assertEquals("4500", s(obj("dashboard", "cid", sid, "date", "").getAsJsonArray("treatments").get(0), "cost"));
        assertEquals("Success", s(obj("delTreats", "cid", sid, "id", t), "success"));
        assertTrue(json(postTo("app/settings.php", "dashboardextra", "cid", sid, "reqDate", "01-01-2024")).getAsJsonArray("treatments").isEmpty());
    }

    @Test
    public void clinicLogoAndGallery() throws Exception {
        String sid = newClinic();
        byte[] jpeg = PatientAppointmentTest.JPEG;
        assertEquals(0, http("app/getImage.php?tag=getcliimg&&cid=" + sid, null).length);
        assertEquals("Success", s(obj("uploadClinicFotosForAndroid", "cid", sid, "image", PatientAppointmentTest.androidBase64(jpeg),
                "filename", "Smile" + sid + ".jpg"), "success"));
        assertArrayEquals(jpeg, http("app/getImage.php?tag=getcliimg&&cid=" + sid, null));
        assertEquals("No image", s(obj("uploadClinicFotosForAndroid", "cid", sid, "image", ""), "error"));

        JsonObject g = obj("uploadGalleryFotosForAndroid", "cid", sid, "image", PatientAppointmentTest.androidBase64(jpeg),
                "description", "Reception", "filename", "r.jpg");
        JsonObject row = obj("getgallery", "cid", sid).getAsJsonArray("gallery").get(0).getAsJsonObject();
        assertEquals("Reception|" + s(g, "imgurl"), s(row, "desc") + "|" + s(row, "imgurl"));
        assertArrayEquals(jpeg, http(s(row, "imgurl").substring(base.length()), null));
        assertEquals("Success", s(obj("delGalleryFotos", "cid", sid, "imgname", s(g, "imgname")), "status"));
        assertTrue(obj("getgallery", "cid", sid).getAsJsonArray("gallery").isEmpty());
        assertEquals("", postTo("app/settings.php", "token", "cid", sid, "token", "fcm-123"));
    }
}
