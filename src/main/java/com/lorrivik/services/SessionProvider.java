/*
 * Lets services open Hibernate sessions and close the provider; ServiceFactory implements it.
 */
package com.lorrivik.services;

import org.hibernate.Session;

public interface SessionProvider {
    Session openSession();

    void close();
}
