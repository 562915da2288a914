/*
 * Enumerates countries keyed by two-letter codes, each with a display label. getCode derives a
 * code by lower-casing the constant name, and a static block fills a code-to-constant map from
 * those codes when the class loads, which getCountry then reads. toString yields the label, so
 * printing a constant shows its label while getCode or name give its key. values() returns the
 * constants in the order declared here.
 */
package com.garrotia.billing.data;

import com.google.common.collect.Maps;

import java.util.Map;

public enum CountryLabel
{
    /**
     * Each constant's name is its code in lower case; the label, which may hold Unicode escapes,
     * is only for display and plays no part in lookup.
     */
    af("Afghanistan"),
    al("Albania"),
    dz("Algeria"),
    as("American Samoa"),
    ad("Andorra"),
    ao("Angola"),
    ai("Anguilla"),
    ar("Argentina"),
    am("Armenia"),
    aw("Aruba"),
    au("Australia"),
    at("Austria/\u00d6sterreich"),
    az("Azerbaijan"),
    bs("Bahamas"),
    bh("Bahrain"),
    bd("Bangladesh"),
    bb("Barbados"),
    ag("Barbuda"),
    by("Belarus"),
    be("Belgique/Belgien"),
    bz("Belize"),
    bj("Benin"),
    bm("Bermuda"),
    bt("Bhutan"),
    bo("Bolivia"),
    ba("Bosnia-Herzegovina"),
    bw("Botswana"),
    br("Brasil"),
    bn("Brunei"),
    bg("Bulgaria \u0411\u044a\u043b\u0433\u0430\u0440\u0438\u044f"),
    bf("Burkina Faso"),
    bi("Burundi"),
    kh("Cambodia"),
    cm("Cameroon"),
    ca("Canada"),
    cv("Cape Verde"),
    ky("Cayman Islands"),
    cf("Central African Republic"),
    td("Chad"),
    cs("Channel Islands"),
    cl("Chile"),
    cn("China"),
    co("Colombia"),
    cg("Congo - Brazzaville"),
    cd("Congo, The Republic of"),
    ck("Cook Islands"),
    cr("Costa Rica"),
    hr("Croatia"),
    cy("Cyrpus \u039a\u03cd\u03c0\u03c1\u03bf\u03c2 K\u0131br\u0131s"),
    cz("\u010cesko"),
    dk("Danmark"),
    de("Deutschland"),
    dj("Djibouti"),
    dm("Dominica"),
    ec("Ecuador"),
    ee("Eesti"),
    eg("Egypt \u0645\u0635\u0631"),
    sv("El Salvador"),
    gq("Equatorial Guinea"),
    er("Eritrea"),
    es("Espa\u00f1a"),
    et("Ethiopia"),
    fo("Faroe Islands"),
    fj("Fiji"),
    fi("Finland Suomi"),
    fr("France"),
    gf("French Guiana"),
    pf("French Polynesia"),
    ga("Gabon"),
    gm("Gambia"),
    ge("Georgia"),
    gh("Ghana"),
    gi("Gibraltar"),
    gr("Greece \u0395\u03bb\u03bb\u03ac\u03b4\u03b1"),
    gl("Greenland"),
    gd("Grenada"),
    gu("Guam"),
    gt("Guatemala"),
    gn("Guinea"),
    gw("Guinea Bissau"),
    gy("Guyana"),
    ht("Haiti"),
    hn("Honduras"),
    hk("Hong Kong \u9999\u6e2f"),
    is("Iceland"),
    in("India \u092d\u093e\u0930\u0924"),
    id("Indonesia"),
    ir("Iran"),
    iq("Iraq"),
    ie("Ireland"),
    il("Israel \u05dc\u05d9\u05b4\u05e9\u05b0\u05c2\u05e8\u05b8\u05d0\u05b5\u05dc"),
    it("Italia"),
    ci("Ivory Coast"),
    jm("Jamaica"),
    jp("Japan"),
    jo("Jordan \u0627\u0644\u0623\u0631\u062f\u0646"),
    kz("Kazakhstan"),
    ke("Kenya"),
    kr("Korea \ud55c\uad6d"),
    kw("Kuwait"),
    kg("Kyrgyzstan"),
    la("Laos"),
    lv("Latvija"),
    lb("Lebanon \u0644\u064f\u0628\u0652\u0646\u064e\u0627\u0646"),
    ls("Lesotho"),
    lr("Liberia"),
    ly("Libya"),
    li("Liechtenstein"),
    lt("Lithuania "),
    lu("Luxembourg"),
    mo("Macau"),
    mk("Macedonia"),
    mg("Madagascar"),
    hu("Magyarorsz\u00e1g"),
    mw("Malawi"),
    my("Malaysia \u0645\u0644\u064a\u0633\u064a\u0627"),
    mv("Maldives"),
    ml("Mali"),
    mt("Malta"),
    mh("Marshall Islands"),
    mq("Martinique"),
    mr("Mauritania"),
    mu("Mauritius"),
    mx("Mexico"),
    fm("Micronesia"),
    md("Moldova"),
    mc("Monaco"),
    mn("Mongolia"),
    ms("Montserrat"),
    ma("Morocco"),
    mz("Mozambique"),
    mm("Myanmar/Burma"),
    na("Namibia"),
    nl("Nederland"),
    np("Nepal"),
    nc("New Caledonia"),
    nz("New Zealand"),
    ni("Nicaragua"),
    ne("Niger"),
    ng("Nigeria"),
    no("Norge Noreg"),
    om("Oman \u0639\u0645\u0627\u0646"),
    pk("Pakistan"),
    pw("Palau"),
    ps("Palestinian Settlements"),
    pa("Panama"),
    pg("Papua New Guinea"),
    py("Paraguay"),
    pe("Peru"),
    ph("Pilipinas"),
    pl("Polska"),
    pt("Portugal"),
    pr("Puerto Rico"),
    qa("Qatar \u0642\u0637\u0631&lrm;"),
    /**
     * Upper case because do is a Java keyword; getCode still lowers it to "do", so
     * getCountry("do") finds this constant while valueOf("do") would throw.
     */
    DO("Rep\u00fablica Dominicana"),
    re("Reunion"),
    ro("Rom\u00e2nia"),
    ru("Russia \u0420\u043e\u0441\u0441\u0438\u044f"),
    rw("Rwanda"),
    mp("Saipan"),
    sm("San Marino"),
    sa("Saudi Arabia \u0627\u0644\u0645\u0645\u0644\u0643\u0629 \u0627\u0644\u0639\u0631\u0628\u064a\u0629 \u0627\u0644\u0633\u0639\u0648\u062f\u064a\u0629&lrm;"),
    sn("Senegal"),
    sc("Seychelles"),
    sl("Sierra Leone"),
    sg("Singapore"),
    sk("Slovakia"),
    si("Slovenija"),
    so("Somalia"),
    za("South Africa"),
    lk("Sri Lanka"),
    gp("St. Barthelemy"),
    kn("St. Kitts and Nevis"),
    lc("St. Lucia"),
    an("St. Maarten/St. Martin"),
    vc("St. Vincent"),
    sd("Sudan"),
    sr("Suriname"),
    se("Sverige"),
    sz("Swaziland"),
    ch("Switzerland/die Schweiz/Suisse"),
    sy("Syria \u0633\u0648\u0631\u064a\u0629"),
    tw("Taiwan"),
    tz("Tanzania"),
    th("Thailand"),
    tg("Togo"),
    vg("Tortola"),
    tt("Trinidad and Tobago"),
    tn("Tunisia"),
    tm("Turkmenistan"),
    tc("Turks and Caicos Islands"),
    tr("T\u00fcrkiye"),
    vi("U.S. Virgin Islands"),
    ug("Uganda"),
    ua("Ukraine"),
    ae("United Arab Emirates"),
    gb("United Kingdom"),
    us("United States"),
    uy("Uruguay"),
    uz("Uzbekistan"),
    vu("Vanuatu"),
    va("Vatican City"),
    ve("Venezuela"),
    vn("Vietnam"),
    wf("Wallis & Futuna"),
    ye("Yemen \u0627\u0644\u064a\u064e\u0645\u064e\u0646"),
    zm("Zambia"),
    zw("Zimbabwe");

    /**
     * Computed on each call from name(); for every constant but DO the result equals the name, and
     * the codes are all distinct, so the map gets one entry per constant.
     */
    public final String getCode ()
    {
        return name().toLowerCase();
    }

    /**
     * Final and returns the label, for example gb prints as United Kingdom; code that needs the
     * key must call getCode or name instead.
     */
    public final String toString ()
    {
        return label;
    }

    /**
     * Enum constructors may not read non-constant static fields, which is why registration in the
     * map happens in the static block rather than here.
     */
    CountryLabel (String label)
    {
        this.label = label;
    }

    /**
     * Matches exactly against lower-case keys, so "us" gives the United States constant, while
     * "US", an unknown code or null give null, which callers must handle.
     */
    public static CountryLabel getCountry (String code)
    {
        return codeToCountry.get(code);
    }

    public final String label;

    /**
     * Filled only by the static block below; static initializers run in textual order after the
     * constants are built, so this map exists before the block fills it.
     */
    protected static Map<String, CountryLabel> codeToCountry = Maps.newHashMap();

    static {
        // Runs once when the class loads; if two constants ever produced the same code, put would
        // keep the later one.
        for (CountryLabel c: CountryLabel.values()) {
            codeToCountry.put(c.getCode(), c);
        }
    }
}
