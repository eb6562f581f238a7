/*
 * Appointment states: NEW, DONE or CANCELLED, stored as plain enum constants.
 */
package com.telrolio.app.enumuration;

public enum AppointmentStatus {
NEW,
DONE,
CANCELLED
}
