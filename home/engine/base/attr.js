// FML elements and their attributes
attr["template"] = ["name",
    "title"];
