package com.lorrivik.services.util;

import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.services.ServiceFactory;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class CodesetSamplePatternUtil {

    public static CodesetSamplePattern createFakeSample() {
        Session session = ServiceFactory.getInstance().openSession();
        Transaction transaction = session.beginTransaction();

        try {
            CodesetSamplePattern sample = new CodesetSamplePattern();
            // The saved sample is returned before the finally block commits, so the commit runs
            // after the return value is chosen.
            session.save(sample);
            return sample;
        } catch (Exception e) {
            e.printStackTrace();
            transaction.rollback();
        } finally {
            // Commit also runs after a rollback in the catch path; on failure null is returned.
            transaction.commit();
            session.close();
        }

        return null;
    }
}
