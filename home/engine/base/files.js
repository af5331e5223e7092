// FML element, its script file, the file it depends on, included by default
files["template"] = ["template.js", "", "false"];
