/*
 * Stand-in for the billing library's launch check, which no package registry serves. There is no
 * billing service here, so the check answers unpaid and the MIDlet ends before its canvas. Only a
 * test's own call to setPaid may change that; no key, setting, property or start passes it.
 */
package com.sincetimes.billing.midp;

import javax.microedition.midlet.MIDlet;

public final class TrialOnLaunches
{
  private static boolean paid = false;

  /** For tests only. */
  public static void setPaid(boolean isPaid)
  {
    paid = isPaid;
  }

  /** Returns whether the trial may start on this launch. */
  public static boolean checkOnLaunchesBilling(MIDlet midlet)
  {
    return paid;
  }
}
