/*
 * Stand-in for the user services' CallbackCancelledException: the user cancelled a prompt for
 * credentials.
 */
package com.ralnoro.services.user;

public class CallbackCancelledException extends Exception
{
}
