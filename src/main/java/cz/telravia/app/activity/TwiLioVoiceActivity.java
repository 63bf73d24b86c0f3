/*
 * Declares an activity that adds nothing to what BaseActivity provides.
 */
package cz.telravia.app.activity;

public class TwiLioVoiceActivity extends BaseActivity  {

}
