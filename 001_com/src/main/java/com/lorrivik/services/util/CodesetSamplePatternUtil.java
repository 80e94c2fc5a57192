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
            // Commit runs only if the transaction was not rolled back; on failure null is returned.
            // The session is closed even if the commit throws.
            try {
                if (transaction.isActive()) {
                    transaction.commit();
                }
            } finally {
                session.close();
            }
        }

        return null;
    }
}
