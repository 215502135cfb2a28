/*
 * Builds fixed in-memory lists of Case and CaseUpdate objects with placeholder values; no database
 * or network is touched.
 */
package app.evrinor.incase.utilities;

import app.evrinor.incase.database.entity.Case;
import app.evrinor.incase.database.entity.CaseUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SampleData {

    public static List<Case> getCases() {
        List<Case> cases = new ArrayList<>();

        // Makes five cases whose first constructor argument runs from 0 to 4; every other field is
        // the same in all of them.
        for (long caseNumber = 0; caseNumber < 5; caseNumber++) {
            cases.add(new Case(caseNumber, "title1", "subject1", "abc solicitors", "solicitor", 0));
        }
        
        return cases;
    }

    public static List<CaseUpdate> getUpdates() {
        List<CaseUpdate> caseUpdates = new ArrayList<>();

        // The third update differs by passing a Date as its seventh argument where the first two
        // pass null. Each Date is the moment of the call, so the values change every time this
        // runs.
        CaseUpdate caseUpdate1 = new CaseUpdate(1L,"update 1 type", "update 1 actionTitle", "update 1 filename", 2.0f, 0, null, new Date(), new Date(), new Date(), 1L, "Terry O'Thomas");
        CaseUpdate caseUpdate2 = new CaseUpdate(2L,"message", "update 2 actionTitle", "update 1 filename", 3.0f, 1, null, new Date(), new Date(), new Date(), 1L, "Bob Dave");
        CaseUpdate caseUpdate3 = new CaseUpdate(3L,"update 3 type", "update 3 actionTitle", "update 3 filename", 1.0f, 0, new Date(), new Date(), new Date(), new Date(), 1L, "The Message Sender");

        caseUpdates.add(caseUpdate1);
        caseUpdates.add(caseUpdate2);
        caseUpdates.add(caseUpdate3);

        return caseUpdates;
    }
}
