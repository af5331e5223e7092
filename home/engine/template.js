// FML template: its name, title and the script lines of the groups inside it.
// buildjs joins these lines without line breaks.
function _Template(name, title, lines) {
this.name = name;
this.title = title;
this.lines = lines;
this.html = function() {
var inner = eval('new Array(' + this.lines.join('') + ')');
var s = '';
for (var i = 0; i < inner.length; i++) s += inner[i].html();
return '<div class="template" id="' + this.name + '"><h2>' + this.title + '</h2>' + s + '</div>';
};
}
