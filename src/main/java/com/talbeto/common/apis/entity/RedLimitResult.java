package com.talbeto.common.apis.entity;

public class RedLimitResult {
    private Boolean person_check;
    private String holiday;
    private String young_game_time;
    private String young_game_prompt;

    public Boolean getPerson_check() {
        return person_check;
    }

    public void setPerson_check(Boolean person_check) {
        this.person_check = person_check;
    }

    public String getHoliday() {
        return holiday;
    }

    public void setHoliday(String holiday) {
        this.holiday = holiday;
    }

    public String getYoung_game_time() {
        return young_game_time;
    }

    public void setYoung_game_time(String young_game_time) {
        this.young_game_time = young_game_time;
    }

    public String getYoung_game_prompt() {
        return young_game_prompt;
    }

    public void setYoung_game_prompt(String young_game_prompt) {
        this.young_game_prompt = young_game_prompt;
    }
}
