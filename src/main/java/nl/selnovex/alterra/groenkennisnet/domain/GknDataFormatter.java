package nl.selnovex.alterra.groenkennisnet.domain;

/**
 * Builds HTML fragments from one item's details. With a null item both counts are zero, so the
 * combining methods return an empty string.
 */
public class GknDataFormatter {

    private GknItemDetails itemDetails;

    public GknDataFormatter(GknItemDetails item) {
        itemDetails = item;
    }


    /**
     * Jobs are counted by person functions alone. The organisation, phone, email and town lists
     * must be at least this long, or htmlForJob throws IndexOutOfBoundsException.
     */
    public int numberOfJobs() {

        return itemDetails != null && itemDetails.getPersonFunctions() != null
                                    ? itemDetails.getPersonFunctions().size()
                                    : 0;

    }

    public int numberOfOrganisationLocations() {

        return itemDetails != null && itemDetails.getOrganisationLocationNames() != null
                                    ? itemDetails.getOrganisationLocationNames().size()
                                    : 0;
    }


    /**
     * index must be below numberOfOrganisationLocations() and valid in the towns list too; the lists
     * are not checked here.
     */
    String htmlForOrganisationLocation(int index) {

        String address = itemDetails.getOrganisationsTowns().get(index);
        String text = String.format(new Constants().OrganisationLocationHtmlFormatString,
                itemDetails.getOrganisationLocationNames().get(index), address);

        return text;
    }


    /**
     * index must be valid in all five lists. The town fills the last placeholder, matching the
     * order in JobHtmlFormatString.
     */
    String htmlForJob(int index) {

        String address = itemDetails.getOrganisationsTowns().get(index);

        String text = String.format(new Constants().JobHtmlFormatString,
                itemDetails.getPersonFunctions().get(index),
                itemDetails.getOrganisations().get(index),
                itemDetails.getPersonPhones().get(index),
                itemDetails.getPersonEmails().get(index),
                address);

        return text;
    }


    // combine the html for each location to form a complete html string
    public String htmlForAllOrganisationLocations() {

        String result = "";

        for (int i = 0; i < numberOfOrganisationLocations(); i++) {

            // The separator is added only once something has been written, so it never comes
            // before the first entry. For example, three jobs give job, hr, job, hr, job.
            if (result.length() > 0) {

                result += new Constants().OrganisationLocationHtmlFormatSeparator;
            }

            result += htmlForOrganisationLocation(i);
        }

        return result;
    }


    // combine the html for each job to form a complete html string
    public String htmlForAllJobs() {

        String result = "";

        // numberOfJobs() is called again on each pass; it re-reads the list size.
        for (int i = 0; i < numberOfJobs(); i++) {

            if (result.length() > 0) {

                result += new Constants().JobHtmlFormatSeparator;
            }

            result += htmlForJob(i);
        }

        return result;
    }


    /**
     * This is an inner class, so new Constants() needs an enclosing formatter. Each call makes a
     * new holder for the same strings.
     */
    public class Constants {

        // format an organisation for html view
        // function, organisation, phone, email, town
        public String JobHtmlFormatString = "<h4>%s</h4><h3>%s</h3><h4>%s</h4><h4>%s</h4><h4>%s</h4><br>";
        public String JobHtmlFormatSeparator = "<hr noshade color=\"#669933\">";


        // format an organisation location for html view
        // name, address
        public String OrganisationLocationHtmlFormatString = "<h3>%s</h3><h4>%s</h4><br>";
        public String OrganisationLocationHtmlFormatSeparator = "<hr noshade color=\"#669933\">";

    }
}
