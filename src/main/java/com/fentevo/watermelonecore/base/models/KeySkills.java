/*
 * Plain data holder for one key skill and its id, both Strings.
 */
package com.fentevo.watermelonecore.base.models;

public class KeySkills {

    public String KEY_SKILL;
    public String KEY_SKILL_ID;
}
