/*
 * Carries the help menu: a list of categories, each with a title and a list of topics given as id
 * and name strings. HelpCatTitle is a sibling class of HelpCat, not nested inside it.
 */
package com.renbevo.muve.modals;

import java.util.List;

/**
 * Help categories, each with its topics.
 */
public class HelpCatResponseModal extends BaseApiModal {
    List<HelpCat> data;

    public List<HelpCat> getData() {
        return data;
    }

    public static class HelpCat {
        String title;
        List<HelpCatTitle> help;

        public String getTitle() {
            return title;
        }

        public List<HelpCatTitle> getHelp() {
            return help;
        }
    }

    public static class HelpCatTitle {
        String titleid;
        String titlename;

        public String getTitleid() {
            return titleid;
        }

        public String getTitlename() {
            return titlename;
        }
    }
}
