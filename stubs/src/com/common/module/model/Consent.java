// Stand-in for the maker's common module (com.common.module, not served): Consent, the Gson model
// of the consent server's answer, {"data":{"account":{...texts...}}}.
package com.common.module.model;

public class Consent {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private Account account;

        public Account getAccount() {
            return account;
        }
    }

    /**
     * Texts of the consent dialog. learnMore is "title#link text"; urlPp is the privacy policy URL.
     */
    public static class Account {
        private String title;
        private String careData;
        private String askContinueData;
        private String description;
        private String learnMore;
        private String button1;
        private String button2;
        private String button3;
        private String urlPp;

        public String getTitle() {
            return title;
        }

        public String getCareData() {
            return careData;
        }

        public String getAskContinueData() {
            return askContinueData;
        }

        public String getDescription() {
            return description;
        }

        public String getLearnMore() {
            return learnMore;
        }

        public String getButton1() {
            return button1;
        }

        public String getButton2() {
            return button2;
        }

        public String getButton3() {
            return button3;
        }

        public String getUrlPp() {
            return urlPp;
        }
    }
}
