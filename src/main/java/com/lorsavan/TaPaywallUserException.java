/*
 * Checked exception whose fixed message reports outdated login information.
 */
package com.lorsavan;

public class TaPaywallUserException extends Exception{

  public TaPaywallUserException() {

    super("Old login informations");
  }
}
